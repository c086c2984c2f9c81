/*
 * The release build's name for Kotlin's marker of read-only collection types.
 */
package markers;

public interface KMappedMarker extends kotlin.jvm.internal.markers.KMappedMarker {
}

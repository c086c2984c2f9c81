/*
 * Immutable key made of two tags and a color, with value equality over all three fields, any of
 * which may be null.
 */
package app.key;

import model.Color2;
import model.Tag;

import java.util.Objects;

public final class TripleKey {
    public final Tag first;
    public final Tag second;
    public final Color2 third;

    public TripleKey(Tag tag, Tag tag2, Color2 color) {
        this.first = tag;
        this.second = tag2;
        this.third = color;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof TripleKey)) {
            return false;
        }
        TripleKey tripleKey = (TripleKey) obj;
        return Objects.equals(this.first, tripleKey.first) && Objects.equals(this.second, tripleKey.second) && Objects.equals(this.third, tripleKey.third);
    }

    public final int hashCode() {
        // XOR ignores order, so swapping first and second gives the same hash, while equals still
        // tells them apart.
        return Objects.hashCode(this.first) ^ Objects.hashCode(this.second) ^ Objects.hashCode(this.third);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("[ ");
        builder.append(this.first);
        builder.append(" , ");
        builder.append(this.second);
        builder.append(" : ");
        Color2 color = this.third;
        // Prints the color's value field, or the text null when no color is set.
        builder.append(color == null ? "null" : Integer.valueOf(color.value));
        builder.append(" ]");
        return builder.toString();
    }
}

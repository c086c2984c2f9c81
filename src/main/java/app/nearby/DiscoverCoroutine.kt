/*
 * The body of one Nsd_Browse call: it posts StartDiscovery to the main handler, installs
 * CancelDiscovery as the cancellation handler and suspends until the round ends with the services
 * found, then writes them to the answer. All discovery callbacks share the done flag, the
 * resolving flag, the pending queue and the seen map created here.
 */
package app.nearby

import android.net.nsd.NsdServiceInfo
import app.bridge.MessageWriter
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

class DiscoverCoroutine(
    @JvmField val owner: NearbyService,
    @JvmField val port: Long,
    @JvmField val serviceName: String,
) : suspend (MessageWriter) -> Unit {

    override suspend fun invoke(collector: MessageWriter) {
        val found = suspendCancellableCoroutine<List<FoundService>> { cont ->
            // done ends all work, and resolving keeps resolves to one at a time.
            val seen = LinkedHashMap<String, FoundService>()
            val pending = ArrayDeque<NsdServiceInfo>()
            val resolving = Ref.BooleanRef()
            val done = Ref.BooleanRef()
            val owner = this.owner
            val listener = ServiceDiscoveryListener(done, resolving, owner, serviceName, seen, pending)
            owner.handler.post(BrowseRunnable(owner, listener, done, cont, port, seen))
            // The cancel path gets the same done flag and seen map that stopAndResume uses, so
            // whichever path runs first wins.
            val onCancel = BrowseFailureHandler(done, cont, listener, owner, seen)
            cont.invokeOnCancellation { onCancel.invoke(it) }
        }
        // The output is a count followed by five strings per service in a fixed order; for
        // example, two services write 2 and then ten strings.
        collector.writeLong(found.size.toLong())
        for (s in found) {
            collector.writeString(s.serviceId)
            collector.writeString(s.name)
            collector.writeString(s.kind)
            collector.writeString(s.version)
            collector.writeString(s.address)
        }
    }
}

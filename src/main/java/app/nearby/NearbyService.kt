/*
 * Announces this node over DNS-SD through NsdManager as a _bowel._tcp service with id, name, kind
 * and ver attributes. It also holds the helpers that discovery callbacks use to stop discovery and
 * to resolve found services. Those helpers share a done flag, a resolving flag, a pending queue
 * and a seen map, and done is checked before any new work starts.
 */
package app.nearby

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Handler
import android.os.Looper
import android.util.Log

import dev.mygo.Native

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

import java.util.LinkedHashMap
import kotlin.coroutines.resume

class NearbyService {

    @JvmField
    var registration: ServiceRegistrationListener? = null

    @JvmField
    val nsdManager =
        Native.context.getSystemService(Context.NSD_SERVICE) as NsdManager

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    // Withdraws the current announcement and, unless port or id is empty, registers a new one.
    fun announce(port: Long, nodeId: String, name: String, kind: String, version: String) {
        // The lock makes withdraw-then-register atomic with respect to other announce calls on the
        // same instance.
        synchronized(this) {
            registration?.let { current ->
                registration = null
                try {
                    nsdManager.unregisterService(current)
                } catch (ex: Exception) {
                    // ignored
                }
            }
            // A port of 0 or an empty id only withdraws; for example, announce(0, ...) leaves
            // registration null.
            if (port == 0L || nodeId.isEmpty()) return
            val info = NsdServiceInfo().apply {
                serviceName = nodeId
                serviceType = "_bowel._tcp"
                // toInt() keeps only the low 32 bits of the Long port.
                setPort(port.toInt())
                setAttribute("id", nodeId)
                setAttribute("name", name)
                setAttribute("kind", kind)
                setAttribute("ver", version)
            }
            val listener = ServiceRegistrationListener()
            registration = listener
            try {
                nsdManager.registerService(info, NsdManager.PROTOCOL_DNS_SD, listener)
            } catch (ex: Exception) {
                // If registerService throws, the field is reset so that the next call does not
                // unregister a listener that was never registered.
                registration = null
                Log.w("bowel", "nearby: announce: $ex")
            }
        }
    }

    companion object {

        // Stops discovery once and resumes the waiting coroutine with what was found so far.
        @JvmStatic
        fun stopAndResume(
            done: Ref.BooleanRef,
            cont: CancellableContinuation<List<FoundService>>,
            listener: ServiceDiscoveryListener,
            owner: NearbyService,
            seen: LinkedHashMap<String, FoundService>,
        ) {
            // Setting done first makes any later call a no-op and stops resolveNext from starting
            // more resolves.
            if (!done.element) {
                done.element = true
                try {
                    owner.nsdManager.stopServiceDiscovery(listener)
                } catch (ex: Exception) {
                    // ignored
                }
                // The continuation is resumed only while it is still active, so it is never
                // resumed a second time; the order of seen follows insertion.
                if (cont.isActive) {
                    cont.resume(seen.values.toList())
                }
            }
        }

        // Starts resolving the next pending service, one at a time.
        @JvmStatic
        fun resolveNext(
            done: Ref.BooleanRef,
            resolving: Ref.BooleanRef,
            owner: NearbyService,
            serviceName: String,
            seen: LinkedHashMap<String, FoundService>,
            pending: ArrayDeque<NsdServiceInfo>,
        ) {
            // The resolving flag allows only one resolveService call in flight; ResolveCallback
            // receives the same flags and queue.
            if (!done.element && !resolving.element) {
                // pending is drained from the front, so services resolve in the order they were
                // queued, and an empty queue leaves resolving false.
                val info = (if (pending.isEmpty()) null else pending.removeFirst()) as NsdServiceInfo?
                if (info != null) {
                    resolving.element = true
                    owner.nsdManager.resolveService(info, ServiceResolveListener(resolving, done, owner, serviceName, seen, pending))
                }
            }
        }
    }
}

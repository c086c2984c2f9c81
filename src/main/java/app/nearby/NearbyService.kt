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

import g4.q0_2

import java.util.LinkedHashMap

class NearbyService {

    @JvmField
    var registration: AnnounceCallback? = null

    @JvmField
    val nsdManager =
        Native.getContext().getSystemService(Context.NSD_SERVICE) as NsdManager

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
            val listener = AnnounceCallback()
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
            done: a4.i_2,
            cont: g4.d_2,
            listener: DiscoveryCallback,
            owner: NearbyService,
            seen: LinkedHashMap<String, FoundService>,
        ) {
            // Setting done first makes any later call a no-op and stops resolveNext from starting
            // more resolves.
            if (!done.a) {
                done.a = true
                try {
                    owner.nsdManager.stopServiceDiscovery(listener)
                } catch (ex: Exception) {
                    // ignored
                }
                // The continuation is resumed only while its state is still a q0_2, so it is never
                // resumed a second time; the order of seen follows insertion.
                if (g4.d_2.g.get(cont) is q0_2) {
                    cont.d(q3.g.Y(seen.values))
                }
            }
        }

        // Starts resolving the next pending service, one at a time.
        @JvmStatic
        fun resolveNext(
            done: a4.i_2,
            resolving: a4.i_2,
            owner: NearbyService,
            serviceName: String,
            seen: LinkedHashMap<String, FoundService>,
            pending: q3.e_2,
        ) {
            // The resolving flag allows only one resolveService call in flight; ResolveCallback
            // receives the same flags and queue.
            if (!done.a && !resolving.a) {
                // pending is drained from the front, so services resolve in the order they were
                // queued, and an empty queue leaves resolving false.
                val info = (if (pending.isEmpty()) null else pending.removeFirst()) as NsdServiceInfo?
                if (info != null) {
                    resolving.a = true
                    owner.nsdManager.resolveService(info, ResolveCallback(resolving, done, owner, serviceName, seen, pending))
                }
            }
        }
    }
}

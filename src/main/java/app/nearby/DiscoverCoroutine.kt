/*
 * Implements a suspending discovery step as a hand-written state machine. Label 0 creates a
 * cancellable continuation, posts StartDiscovery to the main handler, installs CancelDiscovery as
 * the cancellation handler, and then suspends unless a result is already there. A later resume
 * enters with label 1. Both paths end by writing the list of found services to the collector. All
 * discovery callbacks share the done flag, the resolving flag, the pending queue and the seen map
 * created here.
 */
package app.nearby

import g4.f0
import g4.o_2
import g4.p0_2
import g4.q0_2
import g4.w_2

import java.util.LinkedHashMap

class DiscoverCoroutine(
    @JvmField val owner: NearbyService,
    @JvmField val port: Long,
    @JvmField val serviceName: String,
    completion: r3.c_2,
) : t3.e_2(completion), z3.p_2 {

    @JvmField
    var label: Int = 0

    @JvmField
    var collector: Any? = null

    /**
     * Each invocation builds a fresh instance, so label and collector are never shared between
     * calls; p3.g.c is passed in as the first result.
     */
    override fun c(writer: Any?, completion: Any?): Any? {
        val collector = writer as o3.k0_2
        val continuation = completion as r3.c_2
        val coroutine = DiscoverCoroutine(owner, port, serviceName, continuation)
        coroutine.collector = collector
        return coroutine.e(p3.g.c)
    }

    override fun e(o1: Any?): Any? {
        var result = o1
        val collector = this.collector as o3.k0_2
        val label = this.label
        if (label == 0) {
            p3.a_2.K(result)
            this.collector = collector
            // label is set before suspending, so the resume goes to the else branch.
            this.label = 1
            val cont = g4.d_2(p3.a_2.v(this))
            val parentHandle = cont.m()
            // If the continuation left the q0_2 state while m() was attaching it, the returned
            // handle is released via b() and slot h is set to p0_2.a.
            if (parentHandle != null && g4.d_2.g.get(cont) !is q0_2) {
                parentHandle.b()
                g4.d_2.h.set(cont, p0_2.a)
            }
            // done ends all work, and resolving keeps resolves to one at a time.
            val seen = LinkedHashMap<String, FoundService>()
            val pending = q3.e_2()
            val resolving = a4.i_2()
            val done = a4.i_2()
            val owner = this.owner
            val listener = DiscoveryCallback(done, resolving, owner, serviceName, seen, pending)
            owner.handler.post(StartDiscovery(owner, listener, done, cont, port, seen))
            // The cancel path gets the same done flag and seen map that stopAndResume uses, so
            // whichever path runs first wins.
            val onCancel = CancelDiscovery(done, cont, listener, owner, seen)
            val cancelHandler = g4.c_2(onCancel)

            // Installs the cancellation handler on the continuation's state.
            val stateUpdater = g4.d_2.g
            install@ while (true) {
                val current = stateUpdater.get(cont)
                // A state of a_2 has no handler yet, so the handler is swapped in directly; the
                // CAS is retried while the state is unchanged, and the state is re-read if another
                // thread changed it.
                if (current is g4.a_2) {
                    do {
                        if (stateUpdater.compareAndSet(cont, current, cancelHandler)) {
                            break@install
                        }
                    } while (stateUpdater.get(cont) === current)
                    continue
                }
                // A second handler is rejected: o() is called with both handlers, and then the
                // code throws.
                if (current is g4.c_2) {
                    g4.d_2.o(cancelHandler, current)
                    throw NullPointerException()
                }
                if (current is g4.j_2) {
                    val completed: g4.j_2 = current
                    // For a completed j_2 the handler may be attached only once: flag b must move
                    // from 0 to 1, and a failed move counts as a duplicate.
                    if (!g4.j_2.b.compareAndSet(completed, 0, 1)) {
                        g4.d_2.o(cancelHandler, current)
                        throw NullPointerException()
                    }
                    // For an e_2 the handler runs at once with the stored cause a.
                    if (current is g4.e_2) {
                        cont.j(cancelHandler, completed.a)
                    }
                    break
                }
                // Any other state that is not an i_2 is wrapped in a new i_2 that holds the
                // handler.
                if (current !is g4.i_2) {
                    val updated = g4.i_2(current, cancelHandler, null, 28)
                    do {
                        if (stateUpdater.compareAndSet(cont, current, updated)) {
                            break@install
                        }
                    } while (stateUpdater.get(cont) === current)
                    continue
                }
                if (current.b != null) {
                    g4.d_2.o(cancelHandler, current)
                    throw NullPointerException()
                }
                // A stored cause d means cancellation already happened, so the handler runs now
                // instead of being stored.
                val cause = current.d
                if (cause != null) {
                    cont.j(cancelHandler, cause)
                    break
                }
                val updated = g4.i_2.a(current, cancelHandler, null, 29)
                do {
                    if (stateUpdater.compareAndSet(cont, current, updated)) {
                        break@install
                    }
                } while (stateUpdater.get(cont) === current)
            }

            // Suspends unless the continuation has already been resumed.
            val reusable = cont.n()
            val decisionUpdater = g4.d_2.f_2
            val suspended = s3.a_2.COROUTINE_SUSPENDED
            while (true) {
                val decision = decisionUpdater.get(cont)
                // The bits from 29 up hold the phase: 0 is undecided, 2 is already resumed, and
                // any other value means a second suspension.
                val phase = decision shr 29
                if (phase != 0) {
                    if (phase != 2) {
                        throw IllegalStateException("Already suspended")
                    }
                    if (reusable) {
                        cont.p()
                    }
                    // Already resumed: the result is taken from the state at once, rethrowing a
                    // j_2 failure or an inactive job's cause instead of suspending.
                    val state = g4.d_2.g.get(cont)
                    if (state is g4.j_2) {
                        throw state.a
                    }
                    val mode = cont.c
                    if (mode == 1 || mode == 2) {
                        val job = cont.e.h(o_2.b) as f0?
                        if (job != null && !job.a()) {
                            val cause = job.i()
                            cont.c(cause)
                            throw cause
                        }
                    }
                    result = cont.g(state)
                    break
                }
                // This sets the phase to 1 and keeps the low 29 bits, so 0x00000005 becomes
                // 0x20000005; a failed CAS re-reads the decision.
                if (!decisionUpdater.compareAndSet(cont, decision, 536870912 + (0x1fffffff and decision))) {
                    continue
                }
                // If slot h holds no handle yet, m() is called again to attach one.
                if (g4.d_2.h.get(cont) as w_2? == null) {
                    cont.m()
                }
                if (reusable) {
                    cont.p()
                }
                result = suspended
                break
            }
            // Returning the marker hands control back, and the collector is written only once a
            // value arrives.
            if (result === suspended) {
                return suspended
            }
        } else {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            p3.a_2.K(result)
        }
        @Suppress("UNCHECKED_CAST")
        val found = result as List<FoundService>
        // The output is a count followed by five strings per service in a fixed order; for
        // example, two services write 2 and then ten strings.
        collector.e(found.size)
        for (s in found) {
            collector.d(s.serviceId)
            collector.d(s.name)
            collector.d(s.kind)
            collector.d(s.version)
            collector.d(s.address)
        }
        return p3.g.c
    }
}

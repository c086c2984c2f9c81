/*
 * Runs a resumption as a task: run() unwraps the delegate from e(), sets the context's
 * thread-local value for the duration, reads the state from i() and resumes the continuation
 * either with a failure or with g(state). Subclasses supply e() and i(); by default f() reads the
 * exception from a j_2 state, g() passes the state through, and c() does nothing. Field c is the
 * mode, and only modes 1 and 2 check the job for cancellation.
 */
package g4

import java.util.concurrent.CancellationException

abstract class u_2(
    @JvmField var c: Int
) : j4.h_2(0L, false) {

    open fun c(cause: CancellationException) {}

    open fun f(state: Any?): Throwable? = (state as? j_2)?.a

    open fun g(state: Any?): Any? = state

    // Reports an unexpected exception thrown inside run().
    fun h(exception: Throwable) {
        val reason = q_2("Fatal exception in coroutines machinery for $this. " +
                "Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
            exception)
        r_2.b(e().b(), reason)
    }

    final override fun run() {
        try {
            val delegate = e() as i4.d_2
            val continuation = delegate.e
            val context = continuation.b
            val countOrElement = delegate.g
            val oldValue = i4.e_2.h(context, countOrElement)
            // Any value other than the i4.e_2.c sentinel also triggers r_2.f; in every case
            // oldValue is restored in the finally block.
            if (oldValue !== i4.e_2.c) {
                r_2.f(continuation, context)
            }
            try {
                val state = i() // NOTE: Must take state in any case, even if cancelled
                val exception = f(state)
                /*
                 * Check whether continuation was originally resumed with an exception.
                 * If so, it dominates cancellation.
                 */
                val job = if (exception == null && (c == 1 || c == 2)) context.h(o_2.b) as f0? else null
                // An inactive job overrides a normal value: c() is told first, and then the
                // continuation resumes with the job's cause as a failure.
                if (job != null && !job.a()) {
                    val cause = job.i()
                    c(cause)
                    continuation.d(p3.a_2.j(cause))
                } else if (exception != null) {
                    continuation.d(p3.a_2.j(exception))
                } else {
                    continuation.d(g(state))
                }
            } finally {
                // Runs on every exit from the inner try, so the value set by i4.e_2.h never leaks
                // past this task.
                i4.e_2.b(context, oldValue)
            }
        } catch (e: t_2) {
            // A t_2 has its own throwable in field a, which is passed to r_2.b directly, while any
            // other throwable is wrapped in q_2 by h().
            r_2.b(e().b(), e.a)
        } catch (t: Throwable) {
            h(t)
        }
    }

    abstract fun e(): r3.c_2

    abstract fun i(): Any?
}

/*
 * Settles m_2's underlying when its job ends: no error requires it to be done already, a
 * cancellation cancels it, and other errors pass their cause on.
 */
package f.b0

import java.util.concurrent.CancellationException

internal class l_2<R>(val g: m_2<R>) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        if (e == null) {
            require(g.underlying.isDone)
        } else when (e) {
            is CancellationException -> g.underlying.cancel(true)
            else -> g.underlying.k(e.cause ?: e)
        }
    }
}

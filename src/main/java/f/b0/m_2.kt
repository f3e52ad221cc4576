/*
 * Exposes the outcome of job through the g.b.b.a.a.a interface by delegating to underlying, with
 * most overrides forwarding straight to it. At construction it attaches an l_2 to the job, which
 * must be an e1 or the cast throws, so the job's end is passed to underlying.
 */
package f.b0

import f.b0.z.t.r.c
import j.a.e1
import j.a.z0
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class m_2<R> internal constructor(internal val job: z0, internal val underlying: c<R> = c()) :
    g.b.b.a.a.a<R> by underlying {

    init {
        // completes or cancels the underlying future once the job ends
        (job as e1).k(false, true, l_2(this))
    }

    override fun isCancelled(): Boolean {
        return underlying.j is f.b0.z.t.r.a.c
    }

    override fun a(runnable: Runnable, executor: Executor) = underlying.a(runnable, executor)

    public override fun cancel(mayInterrupt: Boolean) = underlying.cancel(mayInterrupt)

    override fun get() = underlying.get()

    override fun get(timeout: Long, unit: TimeUnit) = underlying.get(timeout, unit)

    override fun isDone() = underlying.isDone
}

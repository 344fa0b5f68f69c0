package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.newCoroutineContext

/**
 * Wraps the upstream flow d. Subclasses only define how q collects it, and this class picks the
 * direct or channel-based path.
 */
public abstract class ChannelFlowOperator<S, T>(
    @JvmField protected val d: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    // Collects the upstream flow into the given collector
    protected abstract suspend fun q(collector: FlowCollector<T>)

    /**
     * Every value q emits is sent into the scope's channel by SendingCollector.
     */
    override suspend fun h(scope: ProducerScope<T>) =
        q(SendingCollector(scope))

    // Changes collecting context upstream to specified newContext, while collecting in the original context
    private suspend fun collectWithContextUndispatched(
        collector: FlowCollector<T>,
        newContext: CoroutineContext
    ) {
        // The wrapped collector delivers each value back in the caller's context while upstream
        // runs in newContext. Because the dispatcher is the same, no dispatch happens.
        val originalContextCollector = collector.withUndispatchedContextCollector(coroutineContext)
        return withContextUndispatched(newContext, originalContextCollector, block = { q(it) })
    }

    override suspend fun b(collector: FlowCollector<T>) {
        // Fast paths apply only when no channel was explicitly requested (capacity -3)
        if (b == -3) {
            val collectContext = coroutineContext
            // newContext is the collector's context combined with a. If the two are equal, no
            // context switch is needed.
            val newContext = collectContext.newCoroutineContext(a)
            // Same context: collect upstream directly
            if (newContext == collectContext) return q(collector)
            // Same dispatcher: switch context without dispatching
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                return collectWithContextUndispatched(collector, newContext)
            }
        }
        // Otherwise collect through a channel
        super.b(collector)
    }

    /**
     * Prints d, then an arrow, then the superclass description.
     */
    override fun toString(): String = "$d -> ${super.toString()}"
}

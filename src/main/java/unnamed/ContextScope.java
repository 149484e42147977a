/*
 * Immutable CoroutineScope over a context fixed at construction; getCoroutineContext returns that
 * same instance every time, and toString prints it.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

/** A scope over a given context. */
public final class ContextScope implements CoroutineScope {
    private final CoroutineContext context;

    public ContextScope(CoroutineContext context) {
        this.context = context;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return context;
    }

    @Override
    public String toString() {
        return "CoroutineScope(coroutineContext=" + context + ')';
    }
}

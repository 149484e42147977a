package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * The scope and Job a coroutineScope block runs in: a child of the caller's Job. When the block
 * resumes it with its outcome, its work is done and the caller resumes with that outcome.
 */
public final class ScopeCoroutine extends JobHandle implements CoroutineScope, Continuation<Object> {
    private final CoroutineContext context;
    private final Continuation<?> caller;

    public ScopeCoroutine(CoroutineContext context, Continuation<?> caller) {
        super(context.get(KEY), true);
        this.context = context.plus(this);
        this.caller = caller;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return context;
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    @Override
    public void resumeWith(Object result) {
        finishWork();
        caller.resumeWith(result);
    }
}

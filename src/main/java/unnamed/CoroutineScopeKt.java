/*
 * Static helpers that create, inspect and cancel coroutine scopes, all keyed on the Job stored in
 * a scope's context. Scopes built by scopeOf and createDefaultScope always carry a Job, so cancel
 * works on them. Scopes without a Job can still be checked with isScopeActive, but cancel throws
 * for them.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.Dispatchers;

public final class CoroutineScopeKt {
    public static final void cancel(CoroutineScope coroutineScope, CancellationException cancellationException) {
        // With no Job there is nothing to cancel, so the method skips the return and reaches the
        // exception.
        Job job = coroutineScope.getCoroutineContext().get(Job.KEY);
        if (job != null) {
            job.cancel(cancellationException);
            return;
        }
        throw new IllegalStateException("Scope cannot be cancelled because it does not have a job: " + coroutineScope);
    }

    public static final <R> Object coroutineScope(Function2<? super CoroutineScope, ? super Continuation<? super R>, ? extends Object> function2, Continuation<? super R> continuation) {
        // The scope coroutine is given the caller's own context and continuation.
        ScopeCoroutine scopeCoroutine = new ScopeCoroutine(continuation.getContext(), continuation);
        Object result = UndispatchedRunner.startUndispatchedOrReturn(scopeCoroutine, scopeCoroutine, function2);
        // The suspended marker is returned unchanged after probing, so the caller suspends; any
        // other value is the block's finished result.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            ContinuationUtils.probeCoroutineSuspended(continuation);
        }
        return result;
    }

    public static final boolean isScopeActive(CoroutineScope coroutineScope) {
        Job job = coroutineScope.getCoroutineContext().get(Job.KEY);
        // A scope with no Job counts as active.
        return job != null ? job.isActive() : true;
    }

    public static final CoroutineScope scopeOf(CoroutineContext coroutineContext) {
        if (coroutineContext.get(Job.KEY) == null) {
            coroutineContext = coroutineContext.plus(JobUtilsKt.createJobDefault(null, 1, null));
        }
        return new ContextScope(coroutineContext);
    }

    public static final CoroutineScope createDefaultScope() {
        return new ContextScope(JobUtilsKt.createJobDefault(null, 1, null).plus(Dispatchers.getDefault()));
    }

    /**
     * Bit 0 of mask marks the exception argument as omitted, which turns it into null.
     */
    public static void cancelDefault(CoroutineScope coroutineScope, CancellationException cancellationException, int mask, Object marker) {
        if ((mask & 1) != 0) {
            cancellationException = null;
        }
        cancel(coroutineScope, cancellationException);
    }
}

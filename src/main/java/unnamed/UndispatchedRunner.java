package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public final class UndispatchedRunner {
    /**
     * Runs the block at once in this thread. When it returns a result rather than the suspended
     * marker, the coroutine's work is done and the result goes straight back to the caller.
     */
    public static <R> Object startUndispatchedOrReturn(ScopeCoroutine coroutine, CoroutineScope receiver, Function2<? super CoroutineScope, ? super Continuation<? super R>, ? extends Object> block) {
        Object result;
        try {
            result = block.invoke(receiver, coroutine);
        } catch (Throwable e) {
            coroutine.finishWork();
            throw e;
        }
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            coroutine.finishWork();
        }
        return result;
    }
}

/*
 * Static-only class exposing one suspension hook for callers to invoke.
 */
package unnamed;

public final class ContinuationUtils {
    /** Hook where a debugger may note that the coroutine suspended; does nothing itself, as Kotlin's own probe. */
    public static void probeCoroutineSuspended(Continuation<?> continuation) {
    }
}

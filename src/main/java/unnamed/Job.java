/*
 * Java form of a cancellable job that lives in a CoroutineContext as an element; join follows the
 * suspend calling convention, taking the continuation and returning either a result or the
 * suspended marker.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;

/**
 * Work that can be cancelled and waited for; a context holds it under KEY. Cancelling a job cancels
 * its children, and a job completes only after they have.
 */
public interface Job extends CoroutineContext.Element {
    /**
     * One shared key, so a context holds at most one Job and every lookup with KEY finds it.
     */
    Key KEY = new Key();

    boolean isActive();

    void cancel(CancellationException cause);

    /** The cause of a job that is no longer active. */
    CancellationException getCancellationException();

    /** Unit when the job has completed; otherwise the suspended marker, and the continuation resumes once it has. */
    Object join(Continuation<? super Unit> continuation);

    /** Runs the handler once the job completes (at once if it has); the action returned unregisters it. */
    ResumeAction invokeOnCompletion(Runnable handler);

    final class Key implements CoroutineContext.Key<Job> {
    }
}

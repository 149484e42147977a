/*
 * Helpers around a coroutine Job: cancelling and then joining it, wrapping it in a disposable
 * handle, cancelling or checking the Job held in a CoroutineContext, and registering a completion
 * action. Each Default variant takes a bit mask in which bit 0 set means the argument was omitted.
 * That argument is replaced with null before the call is delegated; for example, mask 1 makes
 * createJobDefault call createJob(null).
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class JobUtilsKt {
    public static final Object cancelAndJoin(Job job, Continuation<? super Unit> continuation) {
        // Cancels with no cause, then joins so the caller waits until the job finishes.
        job.cancel(null);
        Object result = job.join(continuation);
        // When join suspends, the suspension marker is passed up so the caller suspends too.
        // Otherwise the join has finished, and Unit is returned.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    public static final DisposableHandle createJob(Job job) {
        return new JobHandle(job);
    }

    public static DisposableHandle createJobDefault(Job job, int mask, Object marker) {
        if ((mask & 1) != 0) {
            job = null;
        }
        return JobUtilsKt.createJob(job);
    }

    public static final void cancel(CoroutineContext coroutineContext, CancellationException cancellationException) {
        // A context without a Job is left alone, so the call does nothing.
        Job job = coroutineContext.get(Job.KEY);
        if (job != null) {
            job.cancel(cancellationException);
        }
    }

    public static void cancelDefault(CoroutineContext coroutineContext, CancellationException cancellationException, int mask, Object marker) {
        if ((mask & 1) != 0) {
            cancellationException = null;
        }
        JobUtilsKt.cancel(coroutineContext, cancellationException);
    }

    public static final ResumeAction onCompletion(Job job, ResumeAction resumeAction) {
        return job.invokeOnCompletion(new ResumeWrapper(resumeAction));
    }

    public static final void ensureContextActive(CoroutineContext coroutineContext) {
        Job job = coroutineContext.get(Job.KEY);
        if (job != null) {
            JobUtilsKt.ensureActive(job);
        }
    }

    public static final void ensureActive(Job job) {
        if (!job.isActive()) {
            // Stops the caller by throwing the job's own cancellation exception as soon as the job
            // is no longer active.
            throw job.getCancellationException();
        }
    }
}

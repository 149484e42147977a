/*
 * Completion handler that, when invoked, calls cancel on its semaphore with the stored permit
 * value and ignores the cause.
 */
package unnamed;

import kotlin.Unit;

public final class SemaphoreCancelHandler extends CompletionHandler {
    public final Semaphore semaphore;
    public final int permit;

    public SemaphoreCancelHandler(Semaphore semaphore, int permit) {
        this.semaphore = semaphore;
        this.permit = permit;
    }

    @Override
    public void onCancellation(Throwable cause) {
        this.semaphore.cancel(this.permit);
    }

    @Override
    public Object invoke(Object value) {
        // The argument is cast to Throwable, so passing any other type throws ClassCastException.
        onCancellation((Throwable) value);
        return Unit.INSTANCE;
    }

    @Override
    public String toString() {
        return "CancelSemaphoreAcquisitionHandler[" + this.semaphore + ", " + this.permit + ']';
    }
}

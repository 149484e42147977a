package unnamed

/** Counting semaphore whose cancelled acquisitions give their permits back. */
class Semaphore(permits: Int) : java.util.concurrent.Semaphore(permits) {
    /** An acquisition of [permit] permits was cancelled: they are free for others again. */
    fun cancel(permit: Int) = release(permit)
}

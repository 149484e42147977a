/*
 * Base for cancellation callbacks; subclasses implement both the typed onCancellation and the
 * untyped invoke.
 */
package unnamed

/** A handler called with the cause (a Throwable or null) when what it watches is cancelled. */
abstract class CompletionHandler {
    abstract fun onCancellation(cause: Throwable?)

    /** Entry point taking the cause untyped; passes it on to [onCancellation]. */
    abstract fun invoke(value: Any?): Any?
}

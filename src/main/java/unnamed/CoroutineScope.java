/*
 * One-method contract; ContextScope implements it by returning a fixed context.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

/** Something coroutines run in; its context may hold a Job. */
public interface CoroutineScope {
    CoroutineContext getCoroutineContext();
}

/*
 * Callback that receives a coroutine's context and its eventual result.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface Continuation<T> {
  CoroutineContext getContext();

  void resumeWith(Object result);
}

package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;

public final class DefaultDispatcher {
    /** The dispatcher a default scope runs on: kotlinx's Dispatchers.Default. */
    public static CoroutineContext getDispatcher() {
        return Dispatchers.getDefault();
    }
}

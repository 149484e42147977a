/*
 * Zero-argument function that yields the hash code of the calling user's handle, used as a lazy
 * initializer.
 */
package unnamed;

import android.os.Binder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class UserIdProvider extends Lambda<Integer> implements Function0<Integer> {
  public static final UserIdProvider INSTANCE = new UserIdProvider();

  public UserIdProvider() {
    super(0);
  }

  @Override
  public final Integer invoke() {
    return Binder.getCallingUserHandle().hashCode();
  }
}

/*
 * Ties a network listener to lifecycle events: it registers with the network monitor on start and
 * unregisters on stop, and destroy does nothing.
 */
package unnamed;

import android.content.Context;

public final class NetworkObserver implements LifecycleObserver {
  public final Context appContext;
  public final LifecycleObserver.Callback listener;

  public NetworkObserver(Context context, LifecycleObserver.Callback callback) {
    // Keeping the application context means the monitor lookup does not hold on to the caller's
    // context.
    this.appContext = context.getApplicationContext();
    this.listener = callback;
  }

  public final void registerListener() {
    NetworkMonitor.get(this.appContext).register(this.listener);
  }

  public final void unregisterListener() {
    NetworkMonitor.get(this.appContext).unregister(this.listener);
  }

  @Override
  public void onDestroy() {}

  @Override
  public void onStart() {
    registerListener();
  }

  @Override
  public void onStop() {
    unregisterListener();
  }
}

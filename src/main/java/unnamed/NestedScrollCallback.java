package unnamed;

import android.view.View;

import androidx.core.view.NestedScrollingParent2;

public interface NestedScrollCallback extends NestedScrollingParent2 {
  /**
   * Adds an onNestedScroll overload that also takes an int array alongside the five scroll values.
   */
  void onNestedScroll(View view, int i, int i2, int i3, int i4, int i5, int[] iArr);
}

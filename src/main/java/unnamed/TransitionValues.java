/*
 * Pairs a view with a map of captured values and a list of transitions, and compares and prints
 * instances by view identity and map contents.
 */
package unnamed;

import android.view.View;

import androidx.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TransitionValues {
    public final Map<String, Object> values = new HashMap<>();
    public final ArrayList<Transition> transitions = new ArrayList<>();
    public View view;

    public TransitionValues(View view) {
        this.view = view;
    }

    @Deprecated
    public TransitionValues() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TransitionValues) {
            TransitionValues other = (TransitionValues) obj;
            // Views compare by reference and values by map equality; the transitions list takes no
            // part.
            return this.view == other.view && this.values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Reads the view's hash, so an instance built with the no-argument constructor throws
        // NullPointerException here until a view is set.
        return (this.view.hashCode() * 31) + this.values.hashCode();
    }

    @Override
    public String toString() {
        String text = "TransitionValues@" + Integer.toHexString(hashCode()) + ":\n" + "    view = " + this.view + "\n" + "    values:";
        for (String key : this.values.keySet()) {
            text = text + "    " + key + ": " + this.values.get(key) + "\n";
        }
        return text;
    }
}

package unnamed

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.talvinor.android.R

/**
 * A fragment whose layout has its own toolbar (R.id.toolbar); the toolbar becomes the host
 * activity's action bar, so the activity's menu shows on it.
 */
open class ToolbarFragment : Fragment() {

    lateinit var toolbar: Toolbar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
    }
}

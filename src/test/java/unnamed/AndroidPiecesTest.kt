/*
 * Unit tests for three Android helpers: ContextActionMode routing menu callbacks, TransitionValues
 * equality, and NetworkObserver registering for connectivity broadcasts only between onStart and
 * onStop. The callbacks only count calls or record their arguments, so each assertion reads those
 * counters.
 */
package unnamed

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.ActionMode
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionBarContextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AndroidPiecesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun contextActionModeRoutesMenuEventsAndFinishesOnce() {
        // The context uses an AppCompat theme so that ActionBarContextView can resolve the
        // attributes it reads.
        val context = ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat)
        var prepared = 0
        var destroyed = 0
        var clicked: MenuItem? = null
        val callback = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu) = true

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                prepared++
                return true
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                clicked = item
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                destroyed++
            }
        }
        val mode = ContextActionMode(context, ActionBarContextView(context), callback, false)
        val item = mode.menu.add("Go")
        // The click goes to the callback's onActionItemClicked with the same item, and its true
        // return becomes the result here.
        assertTrue(mode.menu.performIdentifierAction(item.itemId, 0))
        assertSame(item, clicked)
        (mode.menu as MenuBuilder).changeMenuMode()
        assertEquals(1, prepared)
        mode.finish()
        // A second finish does nothing, so the destroy callback stays at one call.
        mode.finish()
        assertEquals(1, destroyed)
    }

    @Test
    fun transitionValuesCompareViewsByIdentityAndValuesByContent() {
        val view = View(app)
        val a = TransitionValues(view).apply { values["x"] = 1 }
        val b = TransitionValues(view).apply { values["x"] = 1 }
        // Two instances for the same view with equal maps are equal and hash alike.
        assertEquals(a, b)
        assertEquals(a.hashCode(), b.hashCode())
        // A different View with identical values is not equal, so views are compared by identity.
        assertNotEquals(a, TransitionValues(View(app)).apply { values["x"] = 1 })
        assertTrue(a.toString().contains("x: 1"))
    }

    @Test
    fun networkObserverHearsConnectivityOnlyWhileStarted() {
        val heard = mutableListOf<Boolean>()
        val observer = NetworkObserver(app) { heard += it }
        // Counts only receivers whose filter has the connectivity action.
        fun receivers() = shadowOf(app).registeredReceivers.filter { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) }
        fun broadcast() {
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            // Delivery runs on the main looper, so it must be drained before reading what was
            // heard.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A view built on the application gets the same monitor as the application itself.
        assertSame(NetworkMonitor.get(app), NetworkMonitor.get(View(app).context))
        observer.onStart()
        assertEquals(1, receivers().size)
        broadcast()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        broadcast()
        // With the default active network the first broadcast reports true; after that network is
        // cleared the next reports false.
        assertEquals(listOf(true, false), heard)
        observer.onStop()
        assertTrue(receivers().isEmpty())
        broadcast()
        // After onStop the receiver is gone, so the third broadcast adds nothing.
        assertEquals(2, heard.size)
    }
}

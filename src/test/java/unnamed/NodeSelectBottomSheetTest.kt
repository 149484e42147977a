/*
 * Opens NodeSelectBottomSheet inside a Robolectric activity and clicks its views, checking both
 * the listener calls and the mode each click stores in ProxyPreferences. Before each test the
 * group's profiles are replaced by three nodes, two under "香港" and one under "日本", and only the
 * first gets a cached latency. Afterwards the profiles and the account state are removed. Each
 * open() builds a fresh activity and sheet, so calls keeps growing across opens within one test.
 */
package unnamed

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.talvinor.android.R
import com.talvinor.android.database.Profile
import com.talvinor.android.database.ProfileManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NodeSelectBottomSheetTest {
    private val calls = mutableListOf<String>()
    private val listener = object : NodeSelectBottomSheet.NodeSelectListener {
        override fun onUpgradeRequested() { calls += "upgrade" }
        override fun onFreeModeSelected() { calls += "free" }
        override fun onNodeChosen(p: Profile) { calls += "node ${p.name}" }
        override fun onSmartSelected() { calls += "smart" }
        override fun onRegionChosen(region: NodeRegionManager.Region) { calls += "region $region" }
    }
    private lateinit var hk1: Profile

    @Before
    fun nodes() {
        ProfileManager.getProfilesByGroup("V2Board").forEach { ProfileManager.deleteProfile(it.id) }
        ProxyPreferences.instance.totalTraffic = 1L shl 30
        hk1 = listOf("香港 01", "香港 02", "日本 01").map {
            ProfileManager.insertProfile(Profile(name = it, host = "127.0.0.1").apply { setSource("V2Board") })
        }.first()
        RealLatencyTester.clearCache()
        // Only hk1 has a latency, so its row alone should show the fastest badge and "80 ms".
        RealLatencyTester.cacheLatency(hk1.id, 80)
    }

    @After
    fun cleanUp() {
        ProfileManager.getProfilesByGroup("V2Board").forEach { ProfileManager.deleteProfile(it.id) }
        // resetState clears the account fields, which also undoes the traffic set in nodes().
        ProxyPreferences.instance.resetState()
    }

    private fun open(valid: Boolean): View {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val sheet = NodeSelectBottomSheet.newInstance().apply {
            setHasValidV2Board(valid)
            setNodeSelectListener(listener)
        }
        sheet.show(activity.supportFragmentManager, "sheet")
        // The show is committed through the main looper, which Robolectric holds until it is
        // idled, so the view does not exist before this call.
        shadowOf(Looper.getMainLooper()).idle()
        return sheet.requireView()
    }

    @Test
    fun withoutSubscriptionOnlyFreeMode() {
        // Smart mode is set first so that the later check shows the smart option, tapped without a
        // subscription, leaves the mode alone and only asks for an upgrade.
        NodeRegionManager.setSmartMode()
        open(false).findViewById<View>(R.id.optionSmart).performClick()
        assertEquals("smart", ProxyPreferences.instance.nodeSelectMode)
        open(false).findViewById<View>(R.id.optionFree).performClick()
        assertEquals("free", ProxyPreferences.instance.nodeSelectMode)
        assertEquals(listOf("upgrade", "free"), calls)
    }

    @Test
    fun paidChoicesSetTheMode() {
        val top = open(true).findViewById<LinearLayout>(R.id.regionContainer)
        // The three nodes fall into two regions, with one child each; child 0 is HK.
        assertEquals(2, top.childCount)
        top.getChildAt(0).performClick()
        assertEquals("region" to "HK", ProxyPreferences.instance.nodeSelectMode to ProxyPreferences.instance.selectedRegion)

        val list = open(true).findViewById<RecyclerView>(R.id.rvNodes)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // expands 香港
        shadowOf(Looper.getMainLooper()).idle()
        // After the expand, position 1 is the first node under HK, which is hk1.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tvFastestBadge).visibility)
        assertEquals("80 ms", row.findViewById<TextView>(R.id.tvLatency).text)
        row.performClick()
        // Tapping a node row stores mode "specific" together with that profile's id.
        assertEquals("specific" to hk1.id, ProxyPreferences.instance.nodeSelectMode to ProxyPreferences.instance.selectedNodeId)

        open(true).findViewById<View>(R.id.optionSmart).performClick()
        assertEquals("smart", ProxyPreferences.instance.nodeSelectMode)
        assertEquals(listOf("region HK", "node 香港 01", "smart"), calls)
    }
}

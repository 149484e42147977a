/*
 * Builds every option in onCreateView from one snapshot of available profiles and routes each tap
 * through paid or choose. Free mode is always allowed; every other option checks hasValidV2Board
 * at tap time, and every path ends by dismissing the sheet.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.talvinor.android.R
import com.talvinor.android.database.Profile

/**
 * The node selector: free mode, smart selection, the top regions and every node grouped by
 * region. A choice sets the mode through NodeRegionManager and tells the listener; without a
 * valid subscription a paid choice asks for an upgrade instead.
 */
class NodeSelectBottomSheet : BottomSheetDialogFragment() {

    interface NodeSelectListener {
        fun onUpgradeRequested()
        fun onFreeModeSelected()
        fun onNodeChosen(p: Profile)
        fun onSmartSelected()
        fun onRegionChosen(region: NodeRegionManager.Region)
    }

    /**
     * Starts false, so it must be set before the sheet is shown: the adapter copies it at view
     * creation and each paid tap reads it.
     */
    private var hasValidV2Board = false
    private var listener: NodeSelectListener? = null

    fun setHasValidV2Board(valid: Boolean) {
        hasValidV2Board = valid
    }

    fun setNodeSelectListener(l: NodeSelectListener) {
        listener = l
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.bottom_sheet_node_select, container, false)
        root.findViewById<View>(R.id.optionFree).setOnClickListener {
            // Free mode is set before the listener is consulted, so it changes even when no
            // listener is set.
            NodeRegionManager.setFreeMode()
            choose { onFreeModeSelected() }
        }
        root.findViewById<View>(R.id.optionSmart).setOnClickListener {
            // The mode setter sits inside the listener lambda, so without a listener a paid tap
            // changes no mode and only dismisses.
            paid {
                NodeRegionManager.setSmartMode()
                onSmartSelected()
            }
        }
        val profiles = NodeRegionManager.getAvailableProfiles()
        val regions = root.findViewById<LinearLayout>(R.id.regionContainer)
        NodeRegionManager.getTopRegions(profiles, 4).forEach { (region, count) ->
            val option = inflater.inflate(R.layout.item_region_option, regions, false) as TextView
            option.text = getString(R.string.node_region_option, region.localName, count)
            option.setOnClickListener {
                paid {
                    NodeRegionManager.setRegionMode(region)
                    onRegionChosen(region)
                }
            }
            regions.addView(option)
        }
        val adapter = NodeListAdapter(hasValidV2Board) { p ->
            paid {
                NodeRegionManager.setSpecificMode(p.id)
                onNodeChosen(p)
            }
        }
        // The first profile in the latency ranking is marked fastest; with no profiles nothing is.
        val fastestId = RealLatencyTester.rankProfilesByLatency(profiles).firstOrNull()?.first?.id
        // Each region yields its header followed by its nodes, so regions of 3 and 2 nodes give 7
        // rows.
        adapter.submitList(NodeRegionManager.groupByRegion(profiles).flatMap { (region, nodes) ->
            listOf(NodeListItem.GroupHeader(region, nodes.size)) + nodes.map {
                NodeListItem.Node(it, region, NodeRegionManager.getCachedLatency(it.id), it.id == fastestId)
            }
        })
        // A node is highlighted only while the stored mode is specific.
        if (ProxyPreferences.instance.nodeSelectMode == "specific") {
            adapter.setSelectedNodeId(ProxyPreferences.instance.selectedNodeId)
        }
        root.findViewById<RecyclerView>(R.id.rvNodes).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        return root
    }

    private fun choose(call: NodeSelectListener.() -> Unit) {
        // The listener runs before dismiss is called.
        listener?.call()
        dismiss()
    }

    private fun paid(call: NodeSelectListener.() -> Unit) {
        // Without a valid subscription the passed action is dropped and the listener only hears
        // onUpgradeRequested.
        if (hasValidV2Board) choose(call) else choose { onUpgradeRequested() }
    }

    companion object {
        fun newInstance() = NodeSelectBottomSheet()
    }
}

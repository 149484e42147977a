/*
 * Shows nodes grouped by region in a RecyclerView, with collapsible region headers, a latency text
 * and colored dot per node, and a lock, dimming and selection mark that depend on isPremium. The
 * item list holds headers and nodes together. Collapsing a group does not remove its nodes: they
 * are bound as hidden zero-size rows, based on the adapter's own expandedGroups set. That set and
 * selectedNodeId live outside the list, so changing them calls notifyDataSetChanged to rebind
 * every row, while latency updates go through submitList and DiffCallback. Node clicks pass the
 * Profile to onNodeClick whether or not the user is premium.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import com.talvinor.android.R
import com.talvinor.android.database.Profile
import unnamed.NodeRegionManager.Region

/**
 * 节点列表适配器
 *
 * 支持地区分组折叠/展开，显示延迟颜色指示器和锁定图标。
 */
class NodeListAdapter(
    private val isPremium: Boolean,
    private val onNodeClick: (Profile) -> Unit
) : ListAdapter<NodeListItem, RecyclerView.ViewHolder>(DiffCallback()) {

    companion object {
        /**
         * View type codes returned by getItemViewType and read back in onCreateViewHolder; headers
         * are 0 and nodes are 1.
         */
        private const val VIEW_TYPE_GROUP_HEADER = 0
        private const val VIEW_TYPE_NODE = 1
    }

    /**
     * Id of the node to mark as selected; it is 0 until setSelectedNodeId is called, and only
     * premium users see the mark.
     */
    private var selectedNodeId: Long = 0L
    /**
     * Regions whose nodes are shown. It starts empty, so every group is collapsed until its header
     * is tapped. It is not part of the submitted list, so DiffUtil cannot see changes to it.
     */
    private val expandedGroups = mutableSetOf<Region>()

    fun setSelectedNodeId(nodeId: Long) {
        selectedNodeId = nodeId
        // The selection is not stored in the items, so DiffUtil would find no change; a full
        // rebind refreshes the check marks.
        notifyDataSetChanged()
    }

    fun updateNodeLatency(nodeId: Long, latency: Long) {
        // currentList is read-only, so a mutable copy is edited and submitted. Example: for
        // [header HK, node 5, node 7], updating node 7 to 120 replaces index 2 with a copy whose
        // latency is 120. An unknown id changes nothing.
        val currentList = currentList.toMutableList()
        val index = currentList.indexOfFirst {
            it is NodeListItem.Node && it.profile.id == nodeId
        }
        if (index >= 0) {
            val item = currentList[index] as NodeListItem.Node
            currentList[index] = item.copy(latency = latency)
            // After the diff is committed, the row at that index is also rebound explicitly.
            submitList(currentList) { notifyItemChanged(index) }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is NodeListItem.GroupHeader -> VIEW_TYPE_GROUP_HEADER
            is NodeListItem.Node -> VIEW_TYPE_NODE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_GROUP_HEADER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_node_group, parent, false)
                GroupHeaderViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_node, parent, false)
                NodeViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is NodeListItem.GroupHeader -> (holder as GroupHeaderViewHolder).bind(item)
            is NodeListItem.Node -> (holder as NodeViewHolder).bind(item)
        }
    }

    /**
     * 节点项 ViewHolder
     */
    inner class NodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivFlag: ImageView = view.findViewById(R.id.ivFlag)
        private val tvNodeName: TextView = view.findViewById(R.id.tvNodeName)
        private val tvLatency: TextView = view.findViewById(R.id.tvLatency)
        private val tvFastestBadge: TextView = view.findViewById(R.id.tvFastestBadge)
        private val viewLatencyIndicator: View = view.findViewById(R.id.viewLatencyIndicator)
        private val ivLock: ImageView = view.findViewById(R.id.ivLock)
        private val ivSelected: ImageView = view.findViewById(R.id.ivSelected)

        fun bind(node: NodeListItem.Node) {
            // Collapsed nodes stay in the list but are hidden and given 0x0 layout params so they
            // take no space; the rest of the binding is skipped for them.
            val isExpanded = expandedGroups.contains(node.region)
            itemView.visibility = if (isExpanded) View.VISIBLE else View.GONE
            itemView.layoutParams = if (isExpanded) {
                RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            } else {
                RecyclerView.LayoutParams(0, 0)
            }
            if (!isExpanded) return

            ivFlag.setImageResource(getFlagResId(node.region))
            tvNodeName.text = node.profile.name

            // A null latency means not yet measured and shows "-- ms" in gray. Any negative value
            // is a timeout and is drawn red by passing -1.
            if (node.latency != null) {
                if (node.latency < 0) {
                    tvLatency.text = itemView.context.getString(R.string.node_latency_timeout)
                    setLatencyIndicatorColor(viewLatencyIndicator, -1L)
                } else {
                    tvLatency.text = itemView.context.getString(R.string.node_latency_ms, node.latency)
                    setLatencyIndicatorColor(viewLatencyIndicator, node.latency)
                }
            } else {
                tvLatency.text = "-- ms"
                setLatencyIndicatorColor(viewLatencyIndicator, null)
            }

            tvFastestBadge.visibility = if (node.isFastest) View.VISIBLE else View.GONE
            // isPremium is fixed at construction. Non-premium rows show a lock and 0.7 alpha, and
            // never show the selected mark.
            ivLock.visibility = if (!isPremium) View.VISIBLE else View.GONE
            ivSelected.visibility = if (isPremium && selectedNodeId == node.profile.id)
                View.VISIBLE else View.GONE

            itemView.alpha = if (isPremium) 1.0f else 0.7f

            // The click reaches the adapter's callback through the private onNodeClick below,
            // which passes on only the Profile.
            itemView.setOnClickListener { onNodeClick(node, it) }
        }

        private fun setLatencyIndicatorColor(view: View, latency: Long?) {
            // Thresholds are in milliseconds: null is gray, negative is red, below 500 is green,
            // below 1000 is orange, and anything else gets a fixed ARGB constant. Example: 730 ms
            // is orange, while 1000 ms falls through to the constant.
            val color = when {
                latency == null -> ContextCompat.getColor(view.context, android.R.color.darker_gray)
                latency < 0 -> ContextCompat.getColor(view.context, android.R.color.holo_red_light)
                latency < 500 -> ContextCompat.getColor(view.context, android.R.color.holo_green_light)
                latency < 1000 -> ContextCompat.getColor(view.context, android.R.color.holo_orange_light)
                else -> 0xFFFFEB3B.toInt()
            }
            // Only a GradientDrawable background is tinted; with any other background, or none,
            // the color is dropped.
            val background = view.background as? GradientDrawable
            background?.setColor(color)
        }

        private fun onNodeClick(node: NodeListItem.Node, view: View) {
            onNodeClick(node.profile)
        }
    }

    /**
     * 地区分组标题 ViewHolder
     */
    inner class GroupHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivFlag: ImageView = view.findViewById(R.id.ivFlag)
        private val tvRegionName: TextView = view.findViewById(R.id.tvRegionName)
        private val tvNodeCount: TextView = view.findViewById(R.id.tvNodeCount)
        private val ivExpand: ImageView = view.findViewById(R.id.ivExpand)

        fun bind(group: NodeListItem.GroupHeader) {
            ivFlag.setImageResource(getFlagResId(group.region))
            tvRegionName.text = group.region.localName
            tvNodeCount.text = itemView.context.getString(R.string.node_count, group.nodeCount)

            val isExpanded = expandedGroups.contains(group.region)
            // The expand arrow is rotated 90 degrees for an open group and 0 for a closed one.
            ivExpand.rotation = if (isExpanded) 90f else 0f

            itemView.setOnClickListener { onGroupClick(group, it) }
        }

        private fun onGroupClick(group: NodeListItem.GroupHeader, view: View) {
            // Tapping toggles the region, and that region's nodes follow on the next bind because
            // NodeViewHolder reads the same set.
            if (expandedGroups.contains(group.region)) {
                expandedGroups.remove(group.region)
            } else {
                expandedGroups.add(group.region)
            }
            // The items themselves are unchanged, so only a full rebind lets the node rows appear
            // or hide.
            notifyDataSetChanged()
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<NodeListItem>() {
        /**
         * Headers match by region and nodes match by profile id; a header and a node are never the
         * same item.
         */
        override fun areItemsTheSame(oldItem: NodeListItem, newItem: NodeListItem): Boolean {
            if (oldItem is NodeListItem.GroupHeader && newItem is NodeListItem.GroupHeader) {
                return oldItem.region == newItem.region
            }
            if (oldItem is NodeListItem.Node && newItem is NodeListItem.Node) {
                return oldItem.profile.id == newItem.profile.id
            }
            return false
        }

        /**
         * This is plain equality, so a Node copied with a new latency counts as changed content
         * and is rebound.
         */
        override fun areContentsTheSame(oldItem: NodeListItem, newItem: NodeListItem): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * 获取地区标志的资源 ID
     */
    private fun getFlagResId(region: Region): Int {
        // The when has no else branch, so each Region value needs its own flag here; OTHER uses
        // the global icon.
        return when (region) {
            Region.HK -> R.drawable.ic_flag_hk
            Region.TW -> R.drawable.ic_flag_tw
            Region.JP -> R.drawable.ic_flag_jp
            Region.SG -> R.drawable.ic_flag_singapore
            Region.KR -> R.drawable.ic_flag_korea
            Region.US -> R.drawable.ic_flag_america
            Region.UK -> R.drawable.ic_flag_uk
            Region.DE -> R.drawable.ic_flag_germany
            Region.FR -> R.drawable.ic_flag_fr
            Region.NL -> R.drawable.ic_flag_nl
            Region.AU -> R.drawable.ic_flag_au
            Region.CA -> R.drawable.ic_flag_ca
            Region.RU -> R.drawable.ic_flag_ru
            Region.IN -> R.drawable.ic_flag_in
            Region.TR -> R.drawable.ic_flag_tr
            Region.PH -> R.drawable.ic_flag_ph
            Region.TH -> R.drawable.ic_flag_th
            Region.VN -> R.drawable.ic_flag_vn
            Region.MY -> R.drawable.ic_flag_my
            Region.ID -> R.drawable.ic_flag_id
            Region.BR -> R.drawable.ic_flag_br
            Region.AR -> R.drawable.ic_flag_ar
            Region.MX -> R.drawable.ic_flag_mx
            Region.ZA -> R.drawable.ic_flag_za
            Region.AE -> R.drawable.ic_flag_ae
            Region.IL -> R.drawable.ic_flag_il
            Region.PL -> R.drawable.ic_flag_pl
            Region.IT -> R.drawable.ic_flag_it
            Region.ES -> R.drawable.ic_flag_es
            Region.SE -> R.drawable.ic_flag_se
            Region.CH -> R.drawable.ic_flag_ch
            Region.NO -> R.drawable.ic_flag_no
            Region.FI -> R.drawable.ic_flag_fi
            Region.DK -> R.drawable.ic_flag_dk
            Region.AT -> R.drawable.ic_flag_at
            Region.BE -> R.drawable.ic_flag_be
            Region.PT -> R.drawable.ic_flag_pt
            Region.IE -> R.drawable.ic_flag_ie
            Region.NZ -> R.drawable.ic_flag_nz
            Region.CL -> R.drawable.ic_flag_cl
            Region.CO -> R.drawable.ic_flag_co
            Region.PE -> R.drawable.ic_flag_pe
            Region.OTHER -> R.drawable.ic_flag_global
        }
    }
}

/*
 * Rows of the node list: each header counts its region's nodes, and isFastest marks the node
 * ranked first by latency.
 */
package unnamed

import com.talvinor.android.database.Profile

/**
 * A row of the node list: a region's header or one node of that region.
 */
sealed class NodeListItem {
    data class GroupHeader(val region: NodeRegionManager.Region, val nodeCount: Int) : NodeListItem()

    data class Node(
        val profile: Profile,
        val region: NodeRegionManager.Region,
        val latency: Long?,
        val isFastest: Boolean
    ) : NodeListItem()
}

/*
 * Binds TicketMessage items into rows inflated from item_message, letting ListAdapter diff each
 * new list against the old.
 */
package unnamed

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.talvinor.android.R

/**
 * A ticket's messages: the user's own on the right, support's on the left, each with its time.
 */
class MessageAdapter : ListAdapter<TicketMessage, MessageAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = getItem(position)
        // Side and background are set on every bind because holders are reused; a recycled row
        // would otherwise keep the previous message's side.
        holder.row.gravity = if (message.isMe) Gravity.END else Gravity.START
        holder.text.setBackgroundResource(if (message.isMe) R.drawable.bg_message_mine else R.drawable.bg_message_support)
        holder.text.text = message.message
        holder.time.text = formatPanelTime(message.createdAt)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The item layout's root must be a LinearLayout, or this cast throws ClassCastException.
         */
        val row = view as LinearLayout
        val text: TextView = view.findViewById(R.id.tvMessage)
        val time: TextView = view.findViewById(R.id.tvMessageTime)
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<TicketMessage>() {
            // Rows match by id, so a message whose other fields change is rebound in place instead
            // of removed and reinserted; TicketMessage's own equals decides that.
            override fun areItemsTheSame(a: TicketMessage, b: TicketMessage) = a.id == b.id
            override fun areContentsTheSame(a: TicketMessage, b: TicketMessage) = a == b
        }
    }
}

package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.talvinor.android.R

/**
 * Notices with title and time; a notice newer than lastReadId is marked unread.
 */
class NoticeAdapter(private val lastReadId: Long, private val onClick: (Notice) -> Unit) :
    ListAdapter<Notice, NoticeAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notice, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notice = getItem(position)
        holder.title.text = notice.title
        holder.time.text = notice.time
        holder.unread.visibility = if (notice.id > lastReadId) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { onClick(notice) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tvNoticeTitle)
        val time: TextView = view.findViewById(R.id.tvNoticeTime)
        val unread: View = view.findViewById(R.id.unreadDot)
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Notice>() {
            override fun areItemsTheSame(a: Notice, b: Notice) = a.id == b.id
            override fun areContentsTheSame(a: Notice, b: Notice) = a == b
        }
    }
}

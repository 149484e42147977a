package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.talvinor.android.R

/**
 * A row per plan (name, content) with a button for each period the plan has a price for; a tap
 * passes the plan and the panel's period name (e.g. "month_price").
 */
class PlanAdapter(private val onPeriodClick: (Plan, String) -> Unit) : RecyclerView.Adapter<PlanAdapter.ViewHolder>() {
    private var plans: List<Plan> = emptyList()

    fun setPlans(list: List<Plan>) {
        plans = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = plans.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_plan, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val plan = plans[position]
        val context = holder.itemView.context
        holder.name.text = plan.name
        holder.content.text = plan.content.orEmpty()
        holder.content.visibility = if (plan.content.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.periods.removeAllViews()
        val prices = listOf(
            Triple("month_price", plan.monthPrice, R.string.v2board_period_month),
            Triple("quarter_price", plan.quarterPrice, R.string.v2board_period_quarter),
            Triple("half_year_price", plan.halfYearPrice, R.string.v2board_period_half_year),
            Triple("year_price", plan.yearPrice, R.string.v2board_period_year),
            Triple("two_year_price", plan.twoYearPrice, R.string.v2board_period_two_year),
            Triple("three_year_price", plan.threeYearPrice, R.string.v2board_period_three_year),
            Triple("onetime_price", plan.onetimePrice, R.string.v2board_period_onetime)
        )
        for ((period, price, label) in prices) {
            if (price == null) continue
            val button = MaterialButton(context)
            button.text = context.getString(R.string.v2board_period_price, context.getString(label), price / 100.0)
            button.setOnClickListener { onPeriodClick(plan, period) }
            holder.periods.addView(button)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvPlanName)
        val content: TextView = view.findViewById(R.id.tvPlanContent)
        val periods: LinearLayout = view.findViewById(R.id.periodContainer)
    }
}

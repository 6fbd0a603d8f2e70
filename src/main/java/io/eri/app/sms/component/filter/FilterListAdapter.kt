/*
 * Binds a list of filters into rows that show each filter's name, its actions, its compare rules
 * and its SIM subscriptions, and sends row clicks and delete-button taps to a Listener. Action
 * titles come from resolving each action against ApplicationPreferences. Stored subscriptions are
 * matched by iccId against those on the device. Matched ones are written from the device's data,
 * and the others are then appended in the hint color.
 */
package io.eri.app.sms.component.filter

import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import io.eri.app.sms.ApplicationPreferences
import io.eri.app.sms.R
import io.eri.app.sms.api.Action
import io.eri.app.sms.api.ActionType
import io.eri.app.sms.api.Filter
import io.eri.app.sms.api.PhoneCall
import io.eri.app.sms.api.SmsAction
import io.eri.app.sms.api.WebHook
import io.eri.app.sms.common.SMSUtils

class FilterListAdapter(
        private val listener: Listener,
        private val preferences: ApplicationPreferences
) : RecyclerView.Adapter<FilterListAdapter.ItemViewHolder>() {

    /**
     * Callers fill this list themselves; nothing in this class calls a notify method, so changing
     * it does not redraw rows on its own.
     */
    val items = mutableListOf<Filter>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.component_filter_list_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.name?.text = item.name
        // Actions are ordered by type, then by id; any action whose title cannot be resolved is
        // dropped rather than shown as a blank line.
        holder.actions?.text = item.actions?.sort()?.mapNotNull { it.actionTitle() }
                ?.joinToString(separator = "\n")
        // The first component of each compare is ignored; a compare with field F, type T and value
        // V renders as "F - T: V".
        holder.compares?.text = item.compares?.joinToString(separator = "\n",
                transform = { (_, field, value, type) -> "$field - $type: $value" })
        holder.container?.setOnClickListener { listener.onClick(item) }
        holder.button?.setOnClickListener { listener.onDelete(item) }

        // The label and list are hidden only for a non-null, empty subscription list; a null list
        // leaves both visible.
        holder.labelSubscriptions?.visibility =
                if (item.subscriptions?.isEmpty() == true) View.GONE
                else View.VISIBLE

        holder.subscriptions?.visibility =
                if (item.subscriptions?.isEmpty() == true) View.GONE
                else View.VISIBLE

        // The device subscription list is fetched again for every stored subscription. Matched
        // entries use the device's names and number, skipping null parts, joined by " / ".
        val connectedSubscriptions = item.subscriptions?.mapNotNull { subscription ->
            val connectedSubscription = SMSUtils.subscriptionsInfo(holder.itemView.context)
                    .firstOrNull { it.iccId == subscription.iccId }
            return@mapNotNull connectedSubscription?.let {
                arrayOf(it.displayName, it.carrierName, it.iccId, it.number)
                        .filterNotNull().joinToString(separator = " / ")
            }
        }?.joinToString(separator = "\n")?.let { SpannableString(it) }
        // When the filter has no subscription list this sets the text to null, clearing whatever a
        // recycled row showed.
        holder.subscriptions?.text = connectedSubscriptions
        // Subscriptions that are not present on the device are appended in the hint color
        item.subscriptions?.mapNotNull { subscription ->
            val connectedSubscription = SMSUtils.subscriptionsInfo(holder.itemView.context)
                    .firstOrNull { it.iccId == subscription.iccId }
            // Connected subscriptions are already listed above, so they add no entry here.
            if (connectedSubscription != null) {
                return@mapNotNull null
            } else {
                return@mapNotNull arrayOf(subscription.displayName, subscription.carrierName,
                        subscription.iccId, subscription.number)
                        .filterNotNull().joinToString(separator = " / ")
            }
        }?.joinToString(separator = "\n")?.let {
            val current = SpannableString(it)
            // The span covers the whole appended block, so every unmatched subscription is drawn
            // in the hint color.
            val color = holder.itemView.context.resources.getColor(R.color.colorTextHint)
            current.setSpan(ForegroundColorSpan(color), 0, current.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // isNotBlank skips appending when every subscription is connected.
            if (it.isNotBlank()) {
                // Appended after the connected lines, so unmatched subscriptions always come last.
                holder.subscriptions?.append("\n")
                holder.subscriptions?.append(current)
            }
        }
    }

    /**
     * Returns a new sorted list; null types or ids sort first under compareBy.
     */
    private fun List<Action>.sort() = sortedWith(compareBy<Action> {
        it.actionType
    }.thenBy {
        it.actionId
    })

    /**
     * Yields null when foreignId or actionType is null, or when preferences return something other
     * than a phone call, webhook or SMS action.
     */
    private fun Action.actionTitle() = foreignId?.let { _ ->
        actionType?.let {
            when (val action = preferences.actionBy(foreignId, actionType)) {
                is PhoneCall -> "${ActionType.PhoneCall.name} / ${action.name}"
                is WebHook -> "${ActionType.Webhook.name} / ${action.name}"
                is SmsAction -> "${ActionType.SMS.name} / ${action.name}"
                else -> null
            }
        }
    }

    /**
     * Each view is looked up once on first access and then cached; a missing id gives null, which
     * the bind code tolerates.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container by lazy { view.findViewById<ViewGroup?>(R.id.container) }
        val name by lazy { view.findViewById<TextView?>(R.id.name) }
        val compares by lazy { view.findViewById<TextView?>(R.id.compares) }
        val subscriptions by lazy { view.findViewById<TextView?>(R.id.subscriptions) }
        val labelSubscriptions by lazy { view.findViewById<TextView?>(R.id.labelSubscriptions) }
        val actions by lazy { view.findViewById<TextView?>(R.id.actions) }
        val button by lazy { view.findViewById<Button?>(R.id.delete) }
    }

    /**
     * Both callbacks receive the Filter bound to the row at bind time.
     */
    interface Listener {
        fun onClick(filter: Filter)
        fun onDelete(filter: Filter)
    }
}

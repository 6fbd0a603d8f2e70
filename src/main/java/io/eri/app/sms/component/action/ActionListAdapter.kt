/*
 * Shows a RecyclerView list of three kinds of action (phone call, SMS and webhook), each in its
 * own row layout. getItemViewType takes each item's listItemType(), onCreateViewHolder maps that
 * number to a layout and holder class by ActionType ordinal, and onBindViewHolder hands the item
 * to that holder's bindType. Each holder checks the payload's type, fills the name and description
 * text, and wires the row, delete and test buttons to the one Listener the adapter was built with.
 * The adapter keeps no state beyond the items list and that listener.
 */
package io.eri.app.sms.component.action

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import io.eri.app.sms.R
import io.eri.app.sms.api.Action
import io.eri.app.sms.api.ActionType
import io.eri.app.sms.api.PhoneCall
import io.eri.app.sms.api.SmsAction
import io.eri.app.sms.api.WebHook

/**
 * The listener given here is passed into every holder created, so all rows report their clicks to
 * the same receiver.
 */
class ActionListAdapter(private val listener: ActionListAdapter.Listener) : RecyclerView.Adapter<ActionListAdapter.ItemViewHolder>() {
    /**
     * The live backing list, not a copy; callers that change it must notify the adapter
     * themselves or RecyclerView will work from stale counts and positions.
     */
    val items: MutableList<ActionListAdapter.ListItem> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Compares the view type against ActionType ordinals. PhoneCall and SMS get their own
        // layouts, and every other value, including one that matches no ActionType, falls through
        // to the webhook layout and holder. For example, a listItemType() of
        // ActionType.SMS.ordinal yields an SmsItemViewHolder.
        val viewHolder: ActionListAdapter.ItemViewHolder = if (viewType == ActionType.PhoneCall.ordinal) {
            val item = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.component_phone_list_item, parent, false)
            PhoneCallItemViewHolder(item, listener)
        } else if (viewType == ActionType.SMS.ordinal) {
            val item = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.component_smsaction_list_item, parent, false)
            SmsItemViewHolder(item, listener)
        } else {
            val item = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.component_webhook_list_item, parent, false)
            WebhookItemViewHolder(item, listener)
        }
        return viewHolder
    }

    override fun getItemViewType(position: Int): Int {
        // The value returned here comes back to onCreateViewHolder as viewType, so it decides
        // which holder class later receives this position in onBindViewHolder.
        return items[position].listItemType()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ActionListAdapter.ItemViewHolder, position: Int) {
        // The call goes through the abstract bindType, so the holder created for this position's
        // view type does the type check and fills the row.
        holder.bindType(items[position])
    }

    abstract class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bindType(item: ActionListAdapter.ListItem)
    }

    class WebhookItemViewHolder(view: View, val listener: Listener) : ActionListAdapter.ItemViewHolder(view) {
        /**
         * Each view lookup is lazy: findViewById runs on first access during a bind, and the
         * result is kept for the life of the holder. The nullable type lets a layout lack an id,
         * in which case the ?. calls below skip that view.
         */
        val container: ViewGroup? by lazy {
            view.findViewById<ViewGroup>(R.id.container)
        }

        val name: TextView? by lazy {
            view.findViewById<TextView>(R.id.name)
        }

        val webhook: TextView? by lazy {
            view.findViewById<TextView>(R.id.webhook)
        }

        val button: Button? by lazy {
            view.findViewById<Button>(R.id.delete)
        }

        val test: Button? by lazy {
            view.findViewById<Button>(R.id.test)
        }

        override fun bindType(item: ActionListAdapter.ListItem) {
            val action = item.item
            // Only a WebHook payload is bound. For any other payload the text and click handlers
            // are left as the previous bind set them on this recycled view.
            if (action is WebHook) {
                name?.text = action.name
                // The second text line shows the payload's toString() rather than any single
                // field.
                webhook?.text = action.toString()
                container?.setOnClickListener {
                    // The handlers read item.action when clicked, not at bind time, so each
                    // click reports the action of the item captured at the last bind.
                    listener.onClick(item.action)
                }
                button?.setOnClickListener {
                    listener.onDelete(item.action)
                }
                test?.setOnClickListener {
                    listener.onTest(item.action)
                }
            }
        }
    }

    class PhoneCallItemViewHolder(view: View, val listener: Listener) : ActionListAdapter.ItemViewHolder(view) {
        val container: ViewGroup? by lazy {
            view.findViewById<ViewGroup>(R.id.container)
        }

        val name: TextView? by lazy {
            view.findViewById<TextView>(R.id.name)
        }

        val phoneCall: TextView? by lazy {
            view.findViewById<TextView>(R.id.phoneCalls)
        }

        val button: Button? by lazy {
            view.findViewById<Button>(R.id.delete)
        }

        val test: Button? by lazy {
            view.findViewById<Button>(R.id.test)
        }

        override fun bindType(item: ActionListAdapter.ListItem) {
            val action = item.item
            // As in the webhook holder, only a PhoneCall payload updates this row; its toString()
            // goes into the view with the phoneCalls id.
            if(action is PhoneCall) {
                name?.text = action.name
                phoneCall?.text = action.toString()
                container?.setOnClickListener {
                    listener.onClick(item.action)
                }
                button?.setOnClickListener {
                    listener.onDelete(item.action)
                }
                test?.setOnClickListener {
                    listener.onTest(item.action)
                }
            }
        }
    }

    class SmsItemViewHolder(view: View, val listener: Listener) : ActionListAdapter.ItemViewHolder(view) {
        val container: ViewGroup? by lazy {
            view.findViewById<ViewGroup>(R.id.container)
        }

        val name: TextView? by lazy {
            view.findViewById<TextView>(R.id.name)
        }

        val smsAction: TextView? by lazy {
            view.findViewById<TextView>(R.id.smsAction)
        }

        val button: Button? by lazy {
            view.findViewById<Button>(R.id.delete)
        }

        val test: Button? by lazy {
            view.findViewById<Button>(R.id.test)
        }

        override fun bindType(item: ActionListAdapter.ListItem) {
            val action = item.item
            // Same pattern for SmsAction payloads: any other payload leaves the row's text and
            // handlers unchanged.
            if(action is SmsAction) {
                name?.text = action.name
                smsAction?.text = action.toString()
                container?.setOnClickListener {
                    listener.onClick(item.action)
                }
                button?.setOnClickListener {
                    listener.onDelete(item.action)
                }
                test?.setOnClickListener {
                    listener.onTest(item.action)
                }
            }
        }
    }

    /**
     * Each of the three row events receives the ListItem's action, not the typed payload the
     * holder checked.
     */
    interface Listener {
        fun onClick(item: Action)
        fun onDelete(item: Action)
        fun onTest(item: Action)
    }

    /**
     * item is the typed payload each holder checks with "is", while action is what the listener
     * receives on click, delete and test.
     */
    interface ListItem {
        val item: Any
        val action: Action
        /**
         * Its value must equal ActionType.PhoneCall.ordinal or ActionType.SMS.ordinal to get those
         * rows; any other number is shown with the webhook layout.
         */
        fun listItemType(): Int
    }
}

/*
 * Shows a list of SMS queue items in a RecyclerView and turns each item's progress into a status
 * icon or spinner. The adapter owns the items list, but callers fill it and must call the
 * adapter's notify methods themselves. The Listener supplies each row's SMS and receives delete
 * and retry clicks.
 */
package io.eri.app.sms.component.queue

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import io.eri.app.sms.R
import io.eri.app.sms.api.Progress
import io.eri.app.sms.api.SMS
import io.eri.app.sms.api.SMSQueueItem

class QueueListAdapter(private val listener: Listener) :
  RecyclerView.Adapter<QueueListAdapter.ItemViewHolder>() {

  /**
   * Each view is looked up once per holder and then cached; they are nullable, so a layout without
   * an id leaves that part of the row untouched.
   */
  class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val container: ViewGroup? by lazy { itemView.findViewById<ViewGroup>(R.id.container) }
    val number: TextView? by lazy { itemView.findViewById<TextView>(R.id.number) }
    val message: TextView? by lazy { itemView.findViewById<TextView>(R.id.message) }
    val data: TextView? by lazy { itemView.findViewById<TextView>(R.id.data) }
    val button: Button? by lazy { itemView.findViewById<Button>(R.id.delete) }
    val retry: Button? by lazy { itemView.findViewById<Button>(R.id.retry) }
    val done: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.done) }
    val error: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.error) }
    val progressBar: ProgressBar? by lazy { itemView.findViewById<ProgressBar>(R.id.progressBar) }
  }

  interface Listener {
    /**
     * Called on every bind, so a slow implementation slows scrolling.
     */
    fun onItem(queueItem: SMSQueueItem): SMS?
    fun onDelete(queueItem: SMSQueueItem)
    fun onRetry(queueItem: SMSQueueItem)
  }

  val items : MutableList<SMSQueueItem> = mutableListOf()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.component_queue_list_item, parent, false)
    return ItemViewHolder(view)
  }

  override fun getItemCount() = items.size

  override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
    val item = items[position]

    holder.data?.text = item.toString()
    // Click listeners are replaced on each bind, so a recycled row reports the item it now shows.
    holder.retry?.setOnClickListener {
      listener.onRetry(item)
    }
    holder.button?.setOnClickListener {
      listener.onDelete(item)
    }

    // When onItem returns null, the number and message are cleared, so a recycled row shows
    // nothing of the previous item.
    listener.onItem(item).let {
      holder.number?.text = it?.number
      holder.message?.text = it?.text

      // At most one of the three indicators is visible; a progress other than Done, Failed or
      // Pending hides all three.
      holder.done?.visibility = if(item.progress == Progress.Done) View.VISIBLE else View.GONE
      holder.error?.visibility = if(item.progress == Progress.Failed) View.VISIBLE else View.GONE
      holder.progressBar?.visibility = if(item.progress == Progress.Pending) View.VISIBLE else View.GONE

      // Retry is disabled only while the item is Pending.
      holder.retry?.isEnabled = item.progress != Progress.Pending
    }
  }
}

/*
 * Shows a mutable list of SMS as RecyclerView rows with the formatted number, the text and the
 * receipt time, and passes row and add-button taps to a Listener. Each bind attaches a
 * ChangeListener to the row view. When the view attaches within 30 seconds of receipt, the card is
 * highlighted and an Rx timer later switches it to the normal tile colour; otherwise the normal
 * colour is set at once. Detaching the view disposes any pending timer.
 */
package io.eri.app.sms.component.sms

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import io.eri.app.sms.R
import io.eri.app.sms.api.SMS
import io.eri.app.sms.common.Rx
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.DateFormat
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.joda.time.DateTime
import timber.log.Timber

class SMSListAdapter(private val listener: Listener) : RecyclerView.Adapter<SMSListAdapter.ItemViewHolder>() {

    interface Listener {
        fun onClick(sms: SMS)
        fun onAdd(sms: SMS)
    }

    /**
     * On each attach it runs exactly one callback at once: the in-threshold callback if time
     * remains, otherwise the default. Both callbacks default to doing nothing.
     */
    class ChangeListener(
            private val sms: SMS,
            private val threshold: Long,
            private val callbackDefault: (View?) -> Unit = {},
            private val callbackInThreshold: (View?) -> Unit = {}) : View.OnAttachStateChangeListener {

        private var subscription: Disposable? = null
        var background: Int? = null

        // Current time and the milliseconds left until the threshold after receipt runs out; 0 if already past
        private fun markable(): Pair<DateTime?, Long> {
            // A null receivedAt skips this block, and the elvis below turns it into null to 0L.
            // Example: threshold 30000 and a message received 10 s ago gives a deadline 20 s
            // ahead, so the result is now to 20000.
            val mark = sms.receivedAt?.let {
                val now = DateTime.now()
                // The threshold is narrowed to Int before it is added, and the string must be
                // parseable by Joda's DateTime.parse.
                val receivedAt = DateTime.parse(it).plusMillis(threshold.toInt())

                if (receivedAt.isAfter(now)) {
                    now to abs(now.millis - receivedAt.millis)
                } else {
                    null to 0L
                }
            }
            return mark ?: null to 0L
        }


        override fun onViewDetachedFromWindow(v: View?) {
            // Stops a pending switch back to the default colour. A later attach recomputes the
            // remaining time from the receipt time, so the highlight resumes for only what is
            // left.
            Rx.safeUnsubscribe(subscription)
        }

        override fun onViewAttachedToWindow(v: View?) {
            val (now, millis) = markable()

            if (millis > 0L) {
                callbackInThreshold(v)
                // The emitted value is not used; only the delay matters. Results are observed on
                // the main thread because the callback changes views.
                subscription = Observable.just(now)
                        .subscribeOn(Schedulers.io())
                        .delay(millis, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // The subscription disposes itself once it fires, so a later detach
                            // has nothing left to cancel.
                            Rx.safeUnsubscribe(subscription)
                            callbackDefault(v)
                        }
            } else {
                callbackDefault(v)
            }
        }
    }

    /**
     * The backing mutable list itself, not a copy.
     */
    val items = mutableListOf<SMS>()
    /**
     * Length of the highlight window after receipt, in milliseconds.
     */
    private val threshold = TimeUnit.SECONDS.toMillis(30)
    /**
     * Created on first bind with the default locale's short date and medium time styles.
     */
    private val formatter by lazy {
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
    }
    override fun getItemCount() = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.component_sms_list_item, parent, false))
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val sms = items[position]

        // The first lambda sets the normal tile colour and the second sets the highlight colour. A
        // view without a CardView under R.id.card is left unchanged.
        val changeListener = ChangeListener(sms, threshold,
                { view ->
                    view?.let {
                        val card = view.findViewById<View>(R.id.card) as? CardView
                        val color = ContextCompat.getColor(view.context, R.color.colorTile)
                        card?.setCardBackgroundColor(color)
                        Timber.d(" --- $card - $color")
                    }
                },
                { view ->
                    view?.let {
                        val card = view.findViewById<View>(R.id.card) as? CardView
                        val color = ContextCompat.getColor(view.context, R.color.colorTileHighlight)
                        card?.setCardBackgroundColor(color)
                        Timber.d(" --- $card - $color")
                    }
                })

        // The previous item's listener is removed, so a recycled view fires only this item's
        // callbacks.
        holder.changeListener?.let { holder.itemView.removeOnAttachStateChangeListener(it) }
        holder.changeListener = changeListener
        // The listener's callbacks run on the view's next attach, not when it is added.
        holder.itemView.addOnAttachStateChangeListener(changeListener)
        holder.number?.text = PhoneNumberUtils.formatNumber(sms.number.toString())
        holder.message?.text = sms.text
        holder.receivedAt?.text = formatter.format(DateTime(sms.receivedAt).toDate()).toString()
        holder.container?.setOnClickListener { listener.onClick(sms) }
        holder.add?.setOnClickListener { listener.onAdd(sms) }
    }

    /**
     * Each child view is looked up once, on first access, and is null if the layout lacks that id.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: ViewGroup? by lazy { view.findViewById<ViewGroup>(R.id.container) }
        val number: TextView? by lazy { view.findViewById<TextView>(R.id.number) }
        val message: TextView? by lazy { view.findViewById<TextView>(R.id.message) }
        val add: ImageView? by lazy { view.findViewById<ImageView>(R.id.add) }
        val receivedAt: TextView? by lazy { view.findViewById<TextView>(R.id.receivedAt) }
        /**
         * Kept so the next bind can remove this listener from itemView.
         */
        var changeListener: ChangeListener? = null
    }
}

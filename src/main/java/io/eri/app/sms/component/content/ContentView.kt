/*
 * Inflates a Responses.Content tree into views. Each node gets a component_content layout holding
 * its headline and body, the body is tinted with the optional colour, and the node's items are
 * drawn recursively inside it.
 */
package io.eri.app.sms.component.content

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.eri.app.sms.R
import io.eri.app.sms.api.Responses

class ContentView(
        val activity: Activity,
        @ColorRes val background: Int? = null
) {

    /**
     * ignorePadding strips the inflated padding on the top-level call only. Nested calls pass
     * false and keep their padding.
     */
    fun add(content: Responses.Content, toViewGroup: ViewGroup?, ignorePadding: Boolean = true) {

        // Inflated with no parent, so the view is attached only by the addView below.
        val view = LayoutInflater.from(activity).inflate(R.layout.component_content, null)

        if (ignorePadding) {
            view?.run {
                setPadding(0, 0, 0, 0)
            }
        }

        val headline = content.headline
        // A null headline or body hides its TextView rather than leaving it empty.
        if (headline != null) {
            (view?.findViewById<View>(R.id.headline) as? TextView)?.run {
                text = headline
            }
        } else {
            view?.findViewById<View>(R.id.headline)?.run {
                visibility = View.GONE
            }
        }

        val body = content.body
        if (body != null) {
            (view?.findViewById<View>(R.id.body) as? TextView)?.run {
                text = body
            }
        } else {
            view?.findViewById<View>(R.id.body)?.run {
                visibility = View.GONE
            }
        }

        // The colour is applied only when both the body and the background are set.
        content.body?.run {
            this@ContentView.background?.let { colorId ->
                (view?.findViewById<View>(R.id.body) as? TextView)?.run {
                    this.background = ColorDrawable(ContextCompat.getColor(activity, colorId))
                }
            }
        }

        // A null target leaves this node's view detached. That happens for nested items when the
        // inflated root is not a ViewGroup, because the as? cast below then gives null.
        toViewGroup?.also {
            it.addView(view)
        }

        // recurse
        content.items?.forEach { item ->
            add(item, view as? ViewGroup, ignorePadding = false)
        }

    }

}

/*
 * Builds removable list items: each addFlexbox call inflates a title-only or a title-and-subtitle
 * layout, fills in its text, appends it to the given ViewGroup and tags it with a string. A tap on
 * the item passes that tag to defaultListener, and a tap on its remove button passes it to
 * removeListener. Acting on the tag is left to the caller, since the view is never removed here.
 */
package io.eri.app.aupair.common

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import io.eri.app.sms.R

class Flexbox(val removeListener: (String) -> Unit,
              val activity: Activity,
              val defaultListener: (String) -> Unit = {}) {

    fun addFlexbox(title: String,
                   subtitle: String? = null,
                   toViewGroup: ViewGroup,
                   hideRemove: Boolean = false,
                   tag: String? = null) {
        var subtitleTextView: TextView? = null
        // A null subtitle picks the default layout; any other value, even an empty string, picks
        // the subtitle layout and captures its subtitle view.
        val root = when (subtitle) {
            null -> {
                LayoutInflater.from(activity).inflate(R.layout.component_flexbox_default_item, null)
            }
            else -> {
                LayoutInflater.from(activity).inflate(R.layout.component_flexbox_subtitle_item, null).apply {
                    subtitleTextView = findViewById(R.id.subtitleFlexbox) as? TextView
                }
            }
        }

        val titleTextView = root.findViewById(R.id.titleFlexbox) as? TextView
        val spacer = root.findViewById(R.id.spacer) as? View
        val removeButton = root.findViewById(R.id.removeButton) as? ImageButton

        titleTextView?.text = title
        subtitleTextView?.text = subtitle

        toViewGroup.addView(root)
        // A null tag is stored as an empty string, so the listeners receive that rather than the
        // text "null" from tag.toString().
        root.tag = tag ?: ""

        root.setOnClickListener {
            defaultListener(it.tag.toString())
        }

        if (hideRemove) {
            arrayOf(spacer, removeButton).forEach { it?.visibility = View.GONE }
        } else {
            removeButton?.setOnClickListener {
                // Locate the item containing this button within the flexbox group and report its tag
                (it.parent.parent as? ViewGroup)?.apply {
                    for (i in 0..(childCount - 1)) {
                        if (it.parent == getChildAt(i)) {
                            val selectedVG = getChildAt(i)
                            removeListener(selectedVG.tag.toString())
                            break
                        }
                    }
                }
            }
        }
    }
}

/*
 * Shows the settings screen layout and hands its toolbar to the host activity. onAttach stores the
 * host as AppBarLayoutListener, and onViewCreated then finds the toolbar in the inflated layout
 * and passes it to that listener. The fragment lifecycle runs onAttach before the view is created,
 * so the listener is set by then. The action bar title is set through the ToolbarDelegate
 * callback.
 */
package io.eri.app.sms.component.setting

import android.content.Context
import android.os.Bundle
import android.support.v7.app.ActionBar
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.eri.app.sms.R
import io.eri.app.sms.ToolbarDelegate
import io.eri.app.sms.dagger.component.FragmentComponent
import io.eri.app.sms.dagger.support.fragment.BaseFragment

class SettingsFragment : BaseFragment(), ToolbarDelegate {

    companion object {
        @JvmStatic
        fun newInstance() = SettingsFragment().apply {
            arguments = Bundle().apply {
            }
        }
    }

    var appBarListener : AppBarLayoutListener? = null


    override fun onToolbarAttached(actionBar: ActionBar) {
        actionBar.title = getString(R.string.settings_title)
    }

    override fun onComponentCreated(component: FragmentComponent) {
        super.onComponentCreated(component)
        component.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appBarListener?.let {
            val toolbar = this.view!!.findViewById<Toolbar>(R.id.toolbar)
            it.onAttach(toolbar)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The cast throws ClassCastException at once when the host does not implement
        // AppBarLayoutListener, so a listener that is stored here is never null.
        appBarListener = context as AppBarLayoutListener
        if (appBarListener == null) {
            ClassCastException("Activity does not impl interface AppBarListener")
        }
    }

    interface AppBarLayoutListener {
        fun onAttach(toolbar: Toolbar)
    }
}

package io.eri.app.sms

import android.support.v7.app.ActionBar

/**
 * Delegate set of interface(view) callback
 */
interface ToolbarDelegate {
    /**
     * Called once the toolbar's action bar is available for configuration.
     */
    fun onToolbarAttached(actionBar: ActionBar)
}

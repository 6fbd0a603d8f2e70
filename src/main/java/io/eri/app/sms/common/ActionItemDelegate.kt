/*
 * Lookup hooks for header decorations. One gets the action list adapter from a RecyclerView, the
 * other gets an action item by position, and either returns null when there is none.
 */
package io.eri.app.sms.common

import android.support.v7.widget.RecyclerView
import io.eri.app.sms.component.action.ActionListAdapter
import io.eri.app.sms.component.action.ActionListFragment

interface ActionItemDelegate {

    fun adapter(recyclerView: RecyclerView): ActionListAdapter?

    fun ActionListAdapter.item(position: Int): ActionListFragment.ActionItem?
}

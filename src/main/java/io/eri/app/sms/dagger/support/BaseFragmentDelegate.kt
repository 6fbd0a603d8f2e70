/*
 * Forwards activity results and back presses from a fragment to its child fragments. Both walk the
 * child FragmentManager's list through one shared iterator, which collects each child's return
 * value.
 */
package io.eri.app.sms.dagger.support

import android.content.Intent
import android.support.v4.app.Fragment

class BaseFragmentDelegate(val fragment: Fragment) {

    internal interface ChildFragmentIterator<T> {

        fun onChildFragment(fragment: Fragment): T

    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        iterateChildFragments(object : ChildFragmentIterator<Unit> {
            override fun onChildFragment(fragment: Fragment) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        })
    }

    fun onBackPressed(): Boolean {
        val results = iterateChildFragments(object : ChildFragmentIterator<Boolean> {
            override fun onChildFragment(fragment: Fragment) = fragment is OnBackPressedListener && fragment.onBackPressed()
        })
        // Every child has already answered before any() runs, so several children may handle one
        // press; non-listeners count as false, and no children gives false.
        return results.any { it }
    }

    private fun <T> iterateChildFragments(iterator: ChildFragmentIterator<T>): List<T> {
        val childFragmentManager = fragment.childFragmentManager
        // A null fragments list becomes empty and null entries are skipped, so the result has one
        // element per non-null child.
        return childFragmentManager.fragments?.mapNotNull { it?.let { iterator.onChildFragment(it) } }.orEmpty()
    }

}

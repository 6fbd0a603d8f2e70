/*
 * Lets a child fragment claim a back press by returning true.
 */
package io.eri.app.sms.dagger.support

interface OnBackPressedListener {

    fun onBackPressed(): Boolean

}

/*
 * Single callback that asks an implementer to reload its content.
 */
package io.eri.app.sms.component.sms

interface FragmentRefreshListener {

    fun refresh()
}

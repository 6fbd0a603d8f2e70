/*
 * Forwards a compare id to a CompareDialogHandler through delegated invoke.
 */
package io.eri.app.sms.component.filter

class DialogKeyReference(private val dialog: CompareDialogHandler) : (String) -> Unit by dialog

/*
 * Opens the compare dialog with a blank id, which starts a new compare.
 */
package io.eri.app.sms.component.filter

import android.view.View

class NewCompareClickListener(private val dialog: CompareDialogHandler) : View.OnClickListener by View.OnClickListener({
    dialog("")
})

/*
 * Tests one compare against a sample number and text. SMSUtils.match runs on a synthetic SMS, and
 * the capture groups of each match are formatted and joined with commas.
 */
package io.eri.app.sms.component.filter

import io.eri.app.sms.api.Compare
import io.eri.app.sms.api.SMS
import io.eri.app.sms.common.SMSUtils
import timber.log.Timber

internal object CompareTestText : Function3<String, String, Compare, String> {
  override fun invoke(text: String, number: String, compare: Compare): String {
    val (matches, groups) = SMSUtils.match(SMS(number = number, text = text), listOf(compare))
    Timber.d("SMSUtils.test: $compare, $matches, $groups")
    return groups.asSequence()
        .mapNotNull(MatchGroupValues)
        .joinToString(",")
  }
}

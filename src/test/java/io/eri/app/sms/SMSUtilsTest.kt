/*
 * Checks through SMSUtils how an SMS is screened: applyCompareToSMS passes it when any compare
 * hits, applySubscriptionToSMS refuses it only when it came on another SIM of the device, and
 * match returns the pass flag together with per-compare results. Every test works on one fixed
 * SMS, so its number, text and SIM decide each expected outcome.
 */
package io.eri.app.sms

import io.eri.app.sms.api.Compare
import io.eri.app.sms.api.CompareField
import io.eri.app.sms.api.CompareType
import io.eri.app.sms.api.SMS
import io.eri.app.sms.api.SubscriptionInfo
import io.eri.app.sms.common.SMSUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SMSUtilsTest {

    /**
     * The number starts with "+49", the text has "Code 4711" after "Your ", and the SIM is icc1,
     * the first of the device's two SIMs in the subscription test.
     */
    private val sms = SMS(number = "+4915112345", text = "Your Code 4711", subscription = SubscriptionInfo(iccId = "icc1"))

    /**
     * Every compare gets the same name "c", and its field, match and type may each be null.
     */
    private fun compare(field: CompareField?, match: String?, type: CompareType?) = Compare("c", field, match, type)

    @Test
    fun comparesPassWhenAnyOfThemHits() {
        assertTrue(SMSUtils.applyCompareToSMS(sms, null))
        assertTrue(SMSUtils.applyCompareToSMS(sms, emptyList()))
        assertTrue(SMSUtils.applyCompareToSMS(sms, listOf(compare(CompareField.PhoneNumber, "+49", CompareType.StartWith))))
        // The text starts with "Your", not "+49", so the only compare misses.
        assertFalse(SMSUtils.applyCompareToSMS(sms, listOf(compare(CompareField.MessageText, "+49", CompareType.StartWith))))
        // RegEx ignores case; whitespace in the pattern must be escaped
        assertTrue(SMSUtils.applyCompareToSMS(sms, listOf(compare(CompareField.MessageText, "code\\ \\d+", CompareType.RegEx))))
        // "^code" fails because the text starts with "Your", and the compare with a null match
        // does not hit either, so nothing passes.
        assertFalse(SMSUtils.applyCompareToSMS(sms, listOf(compare(CompareField.MessageText, "^code", CompareType.RegEx),
                compare(CompareField.MessageText, null, CompareType.RegEx))))
        // The "+1" prefix misses but "4711" is found in the text, and one hit is enough.
        assertTrue(SMSUtils.applyCompareToSMS(sms, listOf(compare(CompareField.PhoneNumber, "+1", CompareType.StartWith),
                compare(CompareField.MessageText, "4711", CompareType.RegEx))))
        // a compare without a type counts as a hit
        assertTrue(SMSUtils.applyCompareToSMS(sms, listOf(compare(CompareField.MessageText, "x", null))))
        // an invalid pattern ends the loop with the result so far
        assertFalse(SMSUtils.applyCompareToSMS(sms, listOf(compare(CompareField.MessageText, "(", CompareType.RegEx),
                compare(CompareField.PhoneNumber, "+49", CompareType.StartWith))))
    }

    @Test
    fun subscriptionsRefuseOnlyAnSmsFromAnotherSimOfTheDevice() {
        val device = listOf(SubscriptionInfo(iccId = "icc1"), SubscriptionInfo(iccId = "icc2"))
        val sim2 = listOf(SubscriptionInfo(iccId = "icc2"))

        // The SMS came on icc1, which the device has but the filter's list, holding only icc2,
        // lacks.
        assertFalse(SMSUtils.applySubscriptionToSMS(sms, sim2, device))
        assertTrue(SMSUtils.applySubscriptionToSMS(sms, device, device))
        // A null or empty device list, like a null or empty filter list below, lets the SMS
        // through.
        assertTrue(SMSUtils.applySubscriptionToSMS(sms, sim2, null))
        assertTrue(SMSUtils.applySubscriptionToSMS(sms, sim2, emptyList()))
        assertTrue(SMSUtils.applySubscriptionToSMS(sms, null, device))
        assertTrue(SMSUtils.applySubscriptionToSMS(sms, emptyList(), device))
        // the filter's SIMs are not in this device
        assertTrue(SMSUtils.applySubscriptionToSMS(sms, listOf(SubscriptionInfo(iccId = "icc9")), device))
        // the SMS names no SIM, or one that is not in the device
        assertTrue(SMSUtils.applySubscriptionToSMS(sms.copy(subscription = null), sim2, device))
        assertTrue(SMSUtils.applySubscriptionToSMS(sms.copy(subscription = SubscriptionInfo(iccId = "icc9")), sim2, device))
    }

    @Test
    fun matchGivesOneResultPerCompareOnlyWhenTheSmsPasses() {
        // The pattern matches "Code 4711" regardless of case and splits its digits into "4" and
        // "711".
        val (passed, results) = SMSUtils.match(sms, listOf(
                compare(CompareField.PhoneNumber, "+49", CompareType.StartWith),
                compare(CompareField.MessageText, "code\\ (\\d)(\\d+)", CompareType.RegEx)))
        assertTrue(passed)
        assertEquals(2, results.size)
        // A StartWith compare yields no MatchResult, so its slot is null.
        assertEquals(null, results[0])
        assertEquals(listOf("Code 4711", "4", "711"), results[1]!!.groupValues)

        // When the SMS fails, the result list is empty rather than one entry per compare.
        assertEquals(Pair(false, emptyList<MatchResult?>()),
                SMSUtils.match(sms, listOf(compare(CompareField.MessageText, "^code", CompareType.RegEx))))
        assertEquals(Pair(true, emptyList<MatchResult?>()), SMSUtils.match(sms, null))
    }
}

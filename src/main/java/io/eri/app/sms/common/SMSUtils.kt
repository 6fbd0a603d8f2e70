/*
 * Decides whether an SMS passes filter rules and reads SIM subscription info from the device.
 * applySubscriptionToSMS checks SIM identity by iccId, while applyCompareToSMS and match test the
 * message text or number against StartWith and RegEx rules. The two rule methods both OR their
 * results across all compares, and each treats a null or empty rule list as a pass.
 * subscriptionsInfo builds the device list that applySubscriptionToSMS can take as
 * deviceSubscriptions.
 */
package io.eri.app.sms.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.content.ContextCompat
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import io.eri.app.sms.api.Compare
import io.eri.app.sms.api.CompareField
import io.eri.app.sms.api.CompareType
import io.eri.app.sms.api.SMS
import io.eri.app.sms.api.SubscriptionInfo
import timber.log.Timber

object SMSUtils {

  /**
   * Fields other than MessageText and PhoneNumber, or a null value, give an empty string.
   */
  private fun getFieldContent(sms: SMS, compare: Compare): String {
    return when (compare.field) {
      CompareField.MessageText -> sms.text
      CompareField.PhoneNumber -> sms.number
      else -> ""
    } ?: ""
  }

  /**
   * Fails only when the SMS's SIM is on the device but not in the configured set. Example: filter
   * [A,B] and device [B,C] give an intersection of [B]. An SMS from C returns false, one from B
   * returns true, and one from D (not on the device) returns true.
   */
  fun applySubscriptionToSMS(
      sms: SMS,
      filterSubscriptions: List<SubscriptionInfo>? = null,
      deviceSubscriptions: List<SubscriptionInfo>? = null
  ): Boolean {
    if (deviceSubscriptions == null) return true
    if (deviceSubscriptions.isEmpty()) return true
    if (filterSubscriptions == null) return true
    if (filterSubscriptions.isEmpty()) return true

    // Filter subscriptions
    val intersectionSubscription = mutableListOf<SubscriptionInfo>()
    for (subscription in filterSubscriptions) {
      if (deviceSubscriptions.any { it.iccId == subscription.iccId }) {
        intersectionSubscription.add(subscription)
      }
    }

    // If no configured subscription in device
    if (intersectionSubscription.isEmpty()) {
      return true
    }

    val smsIccId = sms.subscription?.iccId
    // If no subscript on SMS
    if (smsIccId.isNullOrEmpty()) {
      return true
    }

    // Check if SMS Subscription is configured in device
    if (deviceSubscriptions.any { it.iccId == smsIccId }) {
      var any = false
      for (subscription in intersectionSubscription) {
        any = any || subscription.iccId == smsIccId
      }
      return any
    }

    return true
  }

  /**
   * Passes if any compare matches; a null or unknown type counts as a match. Example: a StartWith
   * "Bank" rule that fails and a RegEx rule that matches give true.
   */
  fun applyCompareToSMS(sms: SMS, compares: List<Compare>? = null): Boolean {
    if (compares == null) return true
    if (compares.isEmpty()) return true

    var result = false
    // An exception, such as an invalid pattern, ends the loop early and returns the result
    // gathered so far.
    try {
      for (compare in compares) {
        result = when (compare.type) {
          null -> true
          CompareType.StartWith -> getFieldContent(sms, compare).startsWith(compare.match.toString())
          CompareType.RegEx -> if (compare.match != null) {
            // COMMENTS makes the pattern ignore whitespace and treat # as a comment start, so
            // literal spaces in a rule must be escaped.
            val regex = Regex(compare.match!!, setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS, RegexOption.MULTILINE))
            regex.containsMatchIn(getFieldContent(sms, compare))
          } else {
            false
          }
          else -> true
        } or result
      }
    } catch (e: Exception) {
      Timber.e(e)
    }

    return result
  }

  /**
   * Same OR logic as applyCompareToSMS, and it also collects a regex MatchResult (or null) for
   * each StartWith or RegEx compare. Null-type and unknown-type compares add no entry, so list
   * positions may not line up with compares. The list is returned only when the overall result is
   * true.
   */
  fun match(sms: SMS, compares: List<Compare>? = null): Pair<Boolean, List<MatchResult?>> {
    if (compares == null) return Pair(true, emptyList())
    if (compares.isEmpty()) return Pair(true, emptyList())

    var result = false
    val matchArray = mutableListOf<MatchResult?>()
    try {
      for (compare in compares) {
        result = when (compare.type) {
          null -> true
          CompareType.StartWith -> {
            matchArray.add(null)
            getFieldContent(sms, compare).startsWith(compare.match.toString())
          }
          CompareType.RegEx -> if (compare.match != null) {
            val regex = Regex(compare.match!!, setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS, RegexOption.MULTILINE))
            // find supplies the capture groups for callers, while containsMatchIn gives the
            // boolean.
            matchArray.add(regex.find(getFieldContent(sms, compare)))
            regex.containsMatchIn(getFieldContent(sms, compare))
          } else {
            matchArray.add(null)
            false
          }
          else -> true
        } or result
      }
    } catch (e: Exception) {
      Timber.e(e)
    }

    return Pair(result, if (result) matchArray else emptyList())
  }

  /**
   * Each field may be null when info is null.
   */
  @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
  fun mapSubscriptionInfo(info: android.telephony.SubscriptionInfo? = null): SubscriptionInfo {
    return SubscriptionInfo(
        info?.number,
        info?.simSlotIndex,
        info?.displayName?.toString(),
        info?.carrierName?.toString(),
        info?.iccId
    )
  }

  /**
   * Returns an empty list without READ_PHONE_STATE permission.
   */
  fun subscriptionsInfo(context: Context): List<SubscriptionInfo> {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) !=
        PackageManager.PERMISSION_GRANTED) {
      return listOf()
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      val list = mutableListOf<SubscriptionInfo>()

      (context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager)?.activeSubscriptionInfoList?.forEach {
        list.add(mapSubscriptionInfo(it))
      } ?: return listOf()

      return list
    } else {
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.let {
          return arrayListOf(
              SubscriptionInfo(
                  it.line1Number,
                  0,
                  it.networkOperatorName,
                  it.simOperatorName,
                  it.simSerialNumber
              )
          )
        } ?: return listOf()
      } else {
        return listOf()
      }
    }
  }
}

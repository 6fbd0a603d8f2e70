/*
 * Value holder; every field, including slotIndex, is nullable and defaults to null.
 */
package io.eri.app.sms.api

data class SubscriptionInfo(
        val number: String? = null,
        val slotIndex: Int? = null,
        val displayName: String? = null,
        val carrierName: String? = null,
        val iccId: String? = null)

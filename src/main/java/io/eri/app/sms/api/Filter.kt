package io.eri.app.sms.api

/**
 * Bundles compares, webhooks, subscriptions and actions under one named filter; every field
 * defaults to null.
 */
data class Filter(
	val id: String? = null,
	val name: String? = null,
	val compares: List<Compare>? = null,
	val webhooks: List<String>? = null,
	val subscriptions: List<SubscriptionInfo>? = null,
	val actions: List<Action>? = null
)

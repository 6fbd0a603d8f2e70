/*
 * Handles a multi-choice pick of subscriptions. It stores the chosen indices and rebuilds
 * activity.subscriptions from activity.subscriptionsInternal. It then redraws one chip per found
 * subscription in subscriptionsLayout and calls prepareSubscriptions and onSave. An empty pick
 * shows a single example chip without a remove control instead.
 */
package io.eri.app.sms.component.filter

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.flexbox.FlexboxLayout
import io.eri.app.sms.R

class SubscriptionSelectionCallback(private val activity: FilterActivity) : MaterialDialog.ListCallbackMultiChoice by
    MaterialDialog.ListCallbackMultiChoice({ _, which, _ ->
        activity.findViewById<FlexboxLayout>(R.id.subscriptionsLayout).let { layout ->
            layout.removeAllViewsInLayout()
            activity.selectedSubscriptionsIndices = which
            activity.subscriptions = emptyList()

            // With nothing selected, subscriptions stays empty and prepareSubscriptions is
            // skipped; only onSave runs.
            if (which.isEmpty()) {
                activity.flexboxSubscriptions?.addFlexbox(
                    title = activity.getString(R.string.example),
                    toViewGroup = layout,
                    hideRemove = true
                )
                activity.onSave()
                return@ListCallbackMultiChoice true
            }

            var counter = 0

            which.forEach {
                // This picks the element at the selected index; an index past the end yields null,
                // so no subscription or chip is added for it.
                activity.subscriptionsInternal.filterIndexed { index, _ ->
                    index == it
                }.find { true }?.let { subscription ->
                    activity.subscriptions = activity.subscriptions + listOf(subscription)

                    // Null parts are dropped before joining, so "SIM 1", "Carrier" and "123"
                    // yield "SIM 1/Carrier/123".
                    val name = listOf(
                        subscription.displayName,
                        subscription.carrierName,
                        subscription.number
                    ).mapNotNull { it }.joinToString("/")

                    activity.flexboxSubscriptions?.addFlexbox(
                        title = name,
                        toViewGroup = layout,
                        tag = counter.toString()
                    )
                }

                // The counter advances for every selected index, even when no subscription was
                // found, so tags follow positions in which: with which = [0, 5] and two
                // subscriptions, only tag "0" is drawn.
                ++counter
            }

            activity.prepareSubscriptions()
            activity.onSave()

            true
        }
    })

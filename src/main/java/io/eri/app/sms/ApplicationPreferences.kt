/*
 * Keeps the app's configuration lists and a few single settings in one SharedPreferences instance,
 * each list stored as a JSON string under its own key. A list property reads by parsing that JSON
 * and writes by serializing the whole list back, so callers change a list by reading it, building
 * a new one and assigning it. Each list has its own lock, so one read or write of a list never
 * interleaves with another of the same list, but a read-change-write such as `webhooks -= x` takes
 * the lock twice, once per step. The remove methods cascade: deleting a webhook, phone call or SMS
 * action also deletes its Action, strips that Action from every filter and drops queued items that
 * use it.
 */
package io.eri.app.sms

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.google.gson.reflect.TypeToken
import io.eri.app.sms.api.Action
import io.eri.app.sms.api.ActionType
import io.eri.app.sms.api.Filter
import io.eri.app.sms.api.PhoneCall
import io.eri.app.sms.api.SMS
import io.eri.app.sms.api.SMSQueueItem
import io.eri.app.sms.api.SmsAction
import io.eri.app.sms.api.WebHook
import io.eri.app.sms.common.GsonImpl
import javax.inject.Inject
import javax.inject.Named

/**
 * Every edit() below ends in apply(), which updates the in-memory values at once and writes to
 * disk in the background.
 */
@SuppressLint("CommitPrefEdits")
class ApplicationPreferences @Inject constructor(
        @param:Named(NAME) private val sharedPreferences: SharedPreferences) {
    /**
     * One lock per list, so work on different lists never blocks each other; the single-value
     * settings further down take no lock.
     */
    private val lockFilters: Any = Any()
    private val lockSMS: Any = Any()
    private val lockWebhooks: Any = Any()
    private val lockPhoneCalls: Any = Any()
    private val lockSmsActions: Any = Any()
    private val lockActions: Any = Any()
    private val lockProgressQueue: Any = Any()

    var filters: List<Filter>
        get() = synchronized(lockFilters) {
            // The anonymous TypeToken subclass keeps the full List<Filter> type, which erasure
            // would otherwise lose, so Gson can build Filter elements rather than generic maps.
            val type = object : TypeToken<List<Filter>>() {

            }.type
            // A missing key falls back to "[]", which parses to an empty list, and orEmpty turns a
            // null result into an empty list too.
            GsonImpl.from<List<Filter>>(sharedPreferences.getString(PREF_FILTERS, "[]"), type)
        }.orEmpty()
        set(filters) = synchronized(lockFilters) {
            // The whole list is serialized and replaces the stored string, so a later get sees
            // exactly the list passed here.
            sharedPreferences.edit().putString(PREF_FILTERS, GsonImpl.to(filters)).apply()
        }

    var smss: List<SMS>
        get() = synchronized(lockSMS) {
            val type = object : TypeToken<List<SMS>>() {

            }.type
            GsonImpl.from<List<SMS>>(sharedPreferences.getString(PREF_SMSS, "[]"), type)
        }.orEmpty()
        set(smss) = synchronized(lockSMS) {
            sharedPreferences.edit().putString(PREF_SMSS, GsonImpl.to(smss)).apply()
        }

    var webhooks: List<WebHook>
        get() = synchronized(lockWebhooks) {
            val type = object : TypeToken<List<WebHook>>() {

            }.type
            GsonImpl.from<List<WebHook>>(sharedPreferences.getString(PREF_WEBHOOKS, "[]"), type)
        }.orEmpty()
        set(webhooks) = synchronized(lockWebhooks) {
            sharedPreferences.edit().putString(PREF_WEBHOOKS, GsonImpl.to(webhooks)).apply()
        }

    var phoneCalls: List<PhoneCall>
        get() = synchronized(lockPhoneCalls) {
            val type = object : TypeToken<List<PhoneCall>>() {

            }.type
            GsonImpl.from<List<PhoneCall>>(sharedPreferences.getString(PREF_PHONECALLS, "[]"), type)
        }.orEmpty()
        set(phoneCalls) = synchronized(lockPhoneCalls) {
            sharedPreferences.edit().putString(PREF_PHONECALLS, GsonImpl.to(phoneCalls)).apply()
        }

    var smsActions: List<SmsAction>
        get() = synchronized(lockSmsActions) {
            val type = object : TypeToken<List<SmsAction>>() {

            }.type
            GsonImpl.from<List<SmsAction>>(sharedPreferences.getString(PREF_SMS_ACTIONS, "[]"), type)
        }.orEmpty()
        set(smsActions) = synchronized(lockSmsActions) {
            sharedPreferences.edit().putString(PREF_SMS_ACTIONS, GsonImpl.to(smsActions)).apply()
        }

    var actions: List<Action>
        get() = synchronized(lockActions) {
            val type = object : TypeToken<List<Action>>() {

            }.type
            GsonImpl.from<List<Action>>(sharedPreferences.getString(PREF_ACTIONS, "[]"), type)
        }.orEmpty()
        set(actions) = synchronized(lockActions) {
            sharedPreferences.edit().putString(PREF_ACTIONS, GsonImpl.to(actions)).apply()
        }

    var smsQueue: List<SMSQueueItem>
        get() = synchronized(lockProgressQueue) {
            val type = object : TypeToken<List<SMSQueueItem>>() {

            }.type
            // The queue is guarded by lockProgressQueue and stored under PREF_PROGRESS_QUEUE.
            GsonImpl.from<List<SMSQueueItem>>(sharedPreferences.getString(PREF_PROGRESS_QUEUE, "[]"), type)
        }.orEmpty()
        set(smsQueue) = synchronized(lockProgressQueue) {
            sharedPreferences.edit().putString(PREF_PROGRESS_QUEUE, GsonImpl.to(smsQueue)).apply()
        }

    /**
     * Stored under PREF_READ_PHONE_STATE and reads false until something is set.
     */
    var deniedPermission: Boolean
        get() = sharedPreferences.getBoolean(PREF_READ_PHONE_STATE, false)
        set(denied) {
            sharedPreferences.edit().putBoolean(PREF_READ_PHONE_STATE, denied).apply()
        }

    var token: String?
        get() = sharedPreferences.getString(PREF_TOKEN, null)
        set(token) {
            // In SharedPreferences, putting a null string removes the key, so the next get returns
            // null again; the same holds for the two upgrade messages.
            sharedPreferences.edit().putString(PREF_TOKEN, token).apply()
        }

    var lastVersionCheckTime: Long
        get() = sharedPreferences.getLong(PREF_LAST_VERSION_CHECK_TIME, 0)
        set(time) {
            // Reads 0 until a time is first stored.
            sharedPreferences.edit().putLong(PREF_LAST_VERSION_CHECK_TIME, time).apply()
        }

    var recommendUpgrade: String?
        get() = sharedPreferences.getString(PREF_RECOMMENT_UPGRADE, null)
        set(recommendUpgradeMessage) {
            sharedPreferences.edit().putString(PREF_RECOMMENT_UPGRADE,
                    recommendUpgradeMessage).apply()
        }

    var forceUpgrade: String?
        get() = sharedPreferences.getString(PREF_FORCE_UPGRADE, null)
        set(forceUpgradeMessage) {
            sharedPreferences.edit().putString(PREF_FORCE_UPGRADE, forceUpgradeMessage)
                    .apply()
        }

    var lastVersionCode: Int
        get() = sharedPreferences.getInt(PREF_LAST_VERSION_CODE, 0)
        set(lastVersionCode) {
            sharedPreferences.edit().putInt(PREF_LAST_VERSION_CODE, lastVersionCode).apply()
        }

    /**
     * Looks up the id in the list that matches the type and returns the first element with that
     * id, or null if none does; the result is Any? because each branch yields a different element
     * type.
     */
    fun actionBy(foreignId: String, actionType: ActionType): Any? = when (actionType) {
        ActionType.SMS -> smsActions.find { it.id == foreignId }
        ActionType.Webhook -> webhooks.find { it.id == foreignId }
        ActionType.PhoneCall -> phoneCalls.find { it.id == foreignId }
        else -> assert(false) { "wrong actionType $actionType" }
    }

    fun removeWebhook(webhook: WebHook) {
        // `-=` on a read-only List var becomes `webhooks = webhooks - webhook`: a fresh read,
        // removal of the first equal element, and a full write.
        webhooks -= webhook
        // Requires an Action whose foreignId is the webhook's id; first throws
        // NoSuchElementException when there is none, and the webhook removal already saved stays
        // in place.
        val action = actions.first { it.foreignId == webhook.id }
        removeAction(action)
    }

    fun removePhoneCall(phoneCall: PhoneCall) {
        phoneCalls -= phoneCall
        val action = actions.first { it.foreignId == phoneCall.id }
        removeAction(action)
    }

    fun removeSms(sms: SmsAction) {
        smsActions -= sms
        val action = actions.first { it.foreignId == sms.id }
        removeAction(action)
    }

    /**
     * Matches by equals, first in the actions list, then inside filters, then in the queue, and
     * saves each list as it goes.
     */
    private fun removeAction(action: Action) {
        actions -= action

        // A filter with actions [A, B] becomes a copy with [B] when A is removed; a filter whose
        // actions are null is kept unchanged.
        filters = filters.map {
            it.actions?.let { actions ->
                it.copy(actions = actions - action)
            } ?: it
        }

        // Every queued item tied to the removed action is dropped, not just the first.
        smsQueue = smsQueue.filter { it.action != action }
    }

    companion object {
        const val NAME = "SHARED_PREFERENCES"

        private const val PREF_PASSWORD = "PREF_PASSWORD"
        private const val PREF_USERNAME = "PREF_USERNAME"
        private const val PREF_FILTERS = "PREF_FILTERS"
        private const val PREF_READ_PHONE_STATE = "PREF_READ_PHONE_STATE"
        private const val PREF_SMSS = "PREF_SMSS"
        private const val PREF_WEBHOOKS = "PREF_WEBHOOKS"
        private const val PREF_PHONECALLS = "PREF_PHONECALLS"
        private const val PREF_SMS_ACTIONS = "PREF_SMS_ACTIONS"
        private const val PREF_ACTIONS = "PREF_ACTIONS"
        private const val PREF_PROGRESS_QUEUE = "PREF_PROGRESS_QUEUE"
        private const val PREF_TOKEN = "PREF_TOKEN"
        private const val PREF_LAST_VERSION_CHECK_TIME = "PREF_LAST_VERSION_CHECK_TIME"
        private const val PREF_RECOMMENT_UPGRADE = "PREF_RECOMMENT_UPGRADE"
        private const val PREF_FORCE_UPGRADE = "PREF_FORCE_UPGRADE"
        private const val PREF_LAST_VERSION_CODE = "PREF_LAST_VERSION_CODE"
    }
}

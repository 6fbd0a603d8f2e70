package io.eri.app.sms.api

import io.reactivex.subjects.PublishSubject

/**
 * Broadcasts login state on a PublishSubject, which delivers only values sent after someone
 * subscribes.
 */
object LoginUpdater {
	val notifier = PublishSubject.create<Boolean>()!!
	private fun update(login: Boolean = false) {
		notifier.onNext(login)
	}
	
	fun logout() = update(false)
	
	fun login() = update(true)
}

/*
 * Broadcasts view-pager state; a new subscriber immediately receives the latest state posted.
 */
package io.eri.app.sms

import io.reactivex.subjects.BehaviorSubject

object ViewPagerUpdater {
    val updater = BehaviorSubject.create<ViewPagerState<String,String>>()

    fun update(viewPagerState: ViewPagerState<String, String>) {
        updater.onNext(viewPagerState)
    }
}

package io.eri.app.sms

// resumed / paused
data class ViewPagerState<out R, out P> (
        val resumed: R?,
        val paused: P?
)

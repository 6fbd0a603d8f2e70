package io.eri.app.sms.api

/**
 * Turns a Quadro whose four slots share one type into a list ordered first, second, third, fourth.
 */
fun <T> Quadro<@UnsafeVariance T, @UnsafeVariance T, @UnsafeVariance T, @UnsafeVariance T>.toList(): List<T> = listOf(
	first,
	second,
	third,
	fourth
)

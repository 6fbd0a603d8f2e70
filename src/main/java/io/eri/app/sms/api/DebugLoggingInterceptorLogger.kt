/*
 * Sends OkHttp logging-interceptor lines to Timber at debug level under the fixed tag "OkHttp".
 */
package io.eri.app.sms.api

import android.annotation.SuppressLint

import okhttp3.logging.HttpLoggingInterceptor

import timber.log.Timber

private object DebugLoggingInterceptorLogger : HttpLoggingInterceptor.Logger {
	@SuppressLint("TimberTagLength")
	override fun log(message: String) = Timber.tag("OkHttp").d(message)
}

/*
 * Answers OkHttp authentication challenges by resending the same request unchanged; once the
 * response chain reaches MAX_RESPONSE_COUNT it broadcasts a logout through LoginUpdater and gives
 * up.
 */
package io.eri.app.sms.api

import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import timber.log.Timber

class Authenticator : okhttp3.Authenticator {
	
	companion object {
		private const val MAX_RESPONSE_COUNT = 3
	}
	
	override fun authenticate(route: Route?, response: Response): Request? {
		Timber.d("Authenticator --- count: ${getResponseCount(response)}")
		
		if (getResponseCount(response) >= MAX_RESPONSE_COUNT) {
			LoginUpdater.logout()
			return null
		}
		
		return try {
			Timber.e("Authenticator --- refresh ")
			response.request().newBuilder().build()
		} catch (e: Exception) {
			null
		}
	}
	
	/**
	 * Counts this response plus each earlier one in the chain. For example, a third challenge in a
	 * row gives 3, which reaches the limit.
	 */
	private fun getResponseCount(response: Response): Int {
		var finalResponse = 1
		var tempResponse = response
		while (tempResponse.priorResponse() != null) {
			finalResponse++
			val prevResponse = tempResponse.priorResponse()
			if (prevResponse != null) {
				tempResponse = prevResponse
			}
		}
		return finalResponse
	}
}

/*
 * Declares Retrofit GET endpoints that return RxJava Singles wrapping the whole HTTP Response, so
 * callers can check the status code before reading the body parsed into a Responses type.
 */
package io.eri.app.sms.api

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface AppApi {
	
	@GET("app/imprint")
	fun fetchImprint(@Query("lang") lang: String, @Query("type") type: String): Single<Response<Responses.Content>>
	
	@GET("app/licence")
	fun fetchLicence(@Query("lang") lang: String, @Query("type") type: String): Single<Response<Responses.Content>>
	
	@GET("app/privacy")
	fun fetchPrivacy(@Query("lang") lang: String, @Query("type") type: String): Single<Response<Responses.Content>>
	
	@GET("app/termsofuse")
	fun fetchTermsOfUse(@Query("lang") lang: String, @Query("type") type: String): Single<Response<Responses.Content>>
	
	/**
	 * Unlike the four content calls, which share lang and type query parameters, this one sends
	 * the app version, client and package name.
	 */
	@GET("app/versionCheck")
	fun versionCheck(
		@Query("appVersion") appVersion: String,
		@Query("client") client: String,
		@Query("package") packageName: String
	): Single<Response<Responses.Version>>
}

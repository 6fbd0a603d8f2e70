package io.eri.app.sms.api

import android.app.Application

import com.google.gson.Gson

import dagger.Module
import dagger.Provides

import io.eri.app.sms.ApplicationPreferences
import io.eri.app.sms.BuildConfig
import io.eri.app.sms.dagger.PerApp

import java.io.File
import java.util.concurrent.TimeUnit

import javax.inject.Named

import okhttp3.Cache
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {

	companion object {
		/**
		 * The same placeholder value is used for debug and release builds.
		 */
		private const val PRE_BASE_URL = "https://www"
		private const val PROD_BASE_URL = "https://www"

		/**
		 * 8 * 1024 * 1024 = 8,388,608 bytes.
		 */
		private const val DISK_CACHE_SIZE = 8L * 1024L * 1024L //8MB
	}

	/**
	 * provide the Retrofit Client
	 *
	 * @param app  the application
	 * @param baseUrl the base url for the application
	 * @param preferences the preferences for the application
	 *
	 * @return Retrofit instance
	 */
	@PerApp
	@Provides
	internal fun provideRetrofitClient(app: Application, @Named("BaseUrl") baseUrl: String, preferences: ApplicationPreferences): Retrofit {
		// The RxJava2 adapter lets AppApi return Single; Gson parses the bodies.
		val retrofitBuilder = Retrofit.Builder()
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.baseUrl(baseUrl)

		// The authenticator, the 10-second timeouts and the token interceptor apply to every
		// AppApi call.
		val client = OkHttpClient().newBuilder().apply {

			//setup the authenticator
			authenticator(Authenticator())

			//setup the timeouts
			connectTimeout(10, TimeUnit.SECONDS)
			readTimeout(10, TimeUnit.SECONDS)
			writeTimeout(10, TimeUnit.SECONDS)

			addInterceptor {
				val request = it.request().newBuilder()
				// Read on every request, so a token change takes effect right away; with no token,
				// no header is sent.
				if (!preferences.token.isNullOrEmpty()) {
					// The stored token is sent as given, after the "Basic " scheme prefix.
					request.addHeader("Authorization", "Basic ${preferences.token}")
				}
				return@addInterceptor it.proceed(request.build())
			}

			//implement cache to okHttp client in the "http" cache folder
			File(app.cacheDir, "http").apply {
				// The disk cache lives in the app cache directory, which the system may clear.
				cache(Cache(this, DISK_CACHE_SIZE))
			}
		}
		return retrofitBuilder.client(client.build()).build()
	}

	/**
	 * Provide the Gson Object
	 *
	 * @return Gson
	 */
	@PerApp
	@Provides
	internal fun provideGson(): Gson = Gson()

	@PerApp
	@Provides
	internal fun provideAppApi(retrofit: Retrofit): AppApi = retrofit.create(AppApi::class.java)

	/**
	 * DEBUG decides which constant is used as the base URL.
	 */
	@Provides
	@PerApp
	@Named("BaseUrl")
	internal fun provideBaseUrl(): String = if (BuildConfig.DEBUG) PRE_BASE_URL else PROD_BASE_URL
}

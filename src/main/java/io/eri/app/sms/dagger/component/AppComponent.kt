/*
 * Root PerApp Dagger component built from AppModule. It injects App and exposes application-wide
 * objects such as the bootstrapper, contexts, preferences, Retrofit client, API and Gson, so that
 * dependent components can reach them.
 */
package io.eri.app.sms.dagger.component

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import dagger.Component
import io.eri.app.sms.App
import io.eri.app.sms.api.AppApi
import io.eri.app.sms.bootstrap.Bootstrapper
import io.eri.app.sms.common.TypefaceUtils
import io.eri.app.sms.common.Utils
import io.eri.app.sms.dagger.PerApp
import io.eri.app.sms.dagger.module.AppModule
import javax.inject.Named
import retrofit2.Retrofit

/**
 * The primary application component. Uses the PerApp scope
 */
@PerApp
@Component(modules = arrayOf(AppModule::class))
interface AppComponent {

    fun inject(app: App)

    fun bootstrapper(): Bootstrapper

    fun applicationContext(): Context

    fun application(): Application

    @Named("SHARED_PREFERENCES")
    fun applicationSharedPreferences(): SharedPreferences

    fun utils(): Utils

    fun typefaceUtils(): TypefaceUtils

    fun retrofitClient(): Retrofit

    fun appApi(): AppApi

    fun gson(): Gson
}

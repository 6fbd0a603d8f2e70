/*
 * Application entry point that lazily builds the Dagger AppComponent from an AppModule wrapping
 * this instance and exposes it through HasComponent.
 */
package io.eri.app.sms

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import io.eri.app.sms.bootstrap.Bootstrapper
import io.eri.app.sms.dagger.HasComponent
import io.eri.app.sms.dagger.component.AppComponent
import io.eri.app.sms.dagger.component.DaggerAppComponent
import io.eri.app.sms.dagger.module.AppModule
import javax.inject.Inject

class App : Application(), HasComponent<AppComponent> {
    val component: AppComponent by lazy { DaggerAppComponent.builder().appModule(AppModule(this)).build() }

    override val daggerComponent get() = component

    @Inject
    lateinit var preferences: ApplicationPreferences

    @Inject
    lateinit var bootstrapper: Bootstrapper

    override fun onCreate() {
        super.onCreate()
        // Injection must come before onStartup, because reading a lateinit property that has not
        // been injected throws.
        component.inject(this)
        bootstrapper.onStartup()
    }

    override fun onTerminate() {
        // The bootstrapper is notified before the framework's own teardown in super.
        bootstrapper.onTerminate()
        super.onTerminate()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex is installed as soon as the base context is attached, which is before onCreate
        // runs.
        MultiDex.install(this)
    }
}

/*
 * Application-wide Dagger module that wraps the App instance. Together with the included bootstrap
 * and network modules, it provides that instance as Context, App and Application, plus Utils and a
 * private SharedPreferences file, each cached once under PerApp.
 */
package io.eri.app.sms.dagger.module

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import io.eri.app.sms.App
import io.eri.app.sms.ApplicationPreferences
import io.eri.app.sms.api.NetworkModule
import io.eri.app.sms.bootstrap.BootstrapModule
import io.eri.app.sms.common.Utils
import io.eri.app.sms.dagger.PerApp
import javax.inject.Named

/**
 * Provides our application with useful data and dependencies
 */
@Module(includes = arrayOf(BootstrapModule::class, NetworkModule::class))
class AppModule(private val app: App) {
    @Provides @PerApp internal fun provideContext(): Context {
        return app
    }

    @Provides @PerApp internal fun provideJiraApp(): App {
        return app
    }

    /**
     * Receives the App from provideJiraApp rather than from the field, then upcasts it to
     * Application.
     */
    @Provides @PerApp internal fun provideApplication(app: App): Application {
        return app
    }

    /**
     * ApplicationPreferences is resolved from the graph and is not built here.
     */
    @Provides @PerApp internal fun provideUtils(applicationPreferences: ApplicationPreferences): Utils {
        return Utils(applicationPreferences)
    }

    @Provides @PerApp @Named("SHARED_PREFERENCES") fun provideApplicationSharedPreferences(context: Context): SharedPreferences {
        return getSharedPreferences(context, SHARED_PREFERENCES_FILE)
    }

    private fun getSharedPreferences(context: Context, name: String): SharedPreferences {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }



    companion object {
        private const val SHARED_PREFERENCES_FILE = "SHARED_PREFERENCES"
    }
}

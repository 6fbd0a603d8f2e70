/*
 * Module that holds a FragmentActivity and provides it as a plain Activity, one instance per
 * ActivityComponent through the PerActivity scope.
 */
package io.eri.app.sms.dagger.module

import android.app.Activity
import android.support.v4.app.FragmentActivity
import dagger.Module
import dagger.Provides
import io.eri.app.sms.dagger.scope.PerActivity

/**
 * Provides our activities with useful data and dependencies
 */
@Module
class ActivityModule(private val activity: FragmentActivity) {
    @Provides @PerActivity internal fun provideActivity(): Activity {
        return activity
    }
}

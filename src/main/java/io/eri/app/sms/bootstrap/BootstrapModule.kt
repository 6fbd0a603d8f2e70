/*
 * Dagger module that binds Bootstrapper to BootstrapperImpl, scoped so one instance is shared
 * app-wide.
 */
package io.eri.app.sms.bootstrap

import dagger.Module
import dagger.Provides
import io.eri.app.sms.dagger.PerApp

@Module
class BootstrapModule {

    @Provides
    @PerApp
    internal fun provideBootstrapper(bootstrapper: BootstrapperImpl): Bootstrapper {
        return bootstrapper
    }
}

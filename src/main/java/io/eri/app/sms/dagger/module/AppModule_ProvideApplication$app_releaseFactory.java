/*
 * Wraps the AppModule Application provide method, taking its App argument from a Provider instead
 * of a fixed value. Each get() first asks appProvider for an App and then passes it to the module.
 * The result is not cached here, and a null from the module becomes a NullPointerException.
 */
package io.eri.app.sms.dagger.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.eri.app.sms.App;

import javax.inject.Provider;

public final class AppModule_ProvideApplication$app_releaseFactory implements Factory<Application> {
  private final AppModule module;
  private final Provider<App> appProvider;

  public AppModule_ProvideApplication$app_releaseFactory(AppModule module, Provider<App> appProvider) {  
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public Application get() {  
    // appProvider.get() runs on every call, so that provider's own behaviour decides whether the
    // same App is passed each time.
    return Preconditions.checkNotNull(
        module.provideApplication$app_release(appProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvideApplication$app_releaseFactory create(AppModule module, Provider<App> appProvider) {  
    return new AppModule_ProvideApplication$app_releaseFactory(module, appProvider);
  }

  /** Proxies {@link AppModule#provideApplication$app_release(App)}. */
  public static Application proxyProvideApplication$app_release(AppModule instance, App app) {  
    return Preconditions.checkNotNull(
        instance.provideApplication$app_release(app),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

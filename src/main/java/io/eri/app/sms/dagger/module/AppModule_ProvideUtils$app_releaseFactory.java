/*
 * Builds Utils by passing an ApplicationPreferences, fetched from its Provider on each get(), into
 * the AppModule provide method. Because the preferences come through a Provider, that provider
 * decides whether successive Utils receive the same preferences object. A null Utils from the
 * module throws NullPointerException.
 */
package io.eri.app.sms.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.eri.app.sms.ApplicationPreferences;
import io.eri.app.sms.common.Utils;

import javax.inject.Provider;

public final class AppModule_ProvideUtils$app_releaseFactory implements Factory<Utils> {
  private final AppModule module;
  private final Provider<ApplicationPreferences> applicationPreferencesProvider;

  public AppModule_ProvideUtils$app_releaseFactory(AppModule module, Provider<ApplicationPreferences> applicationPreferencesProvider) {  
    this.module = module;
    this.applicationPreferencesProvider = applicationPreferencesProvider;
  }

  @Override
  public Utils get() {  
    // The preferences are fetched first, so a failure while obtaining them surfaces before the
    // module method runs.
    return Preconditions.checkNotNull(
        module.provideUtils$app_release(applicationPreferencesProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvideUtils$app_releaseFactory create(AppModule module, Provider<ApplicationPreferences> applicationPreferencesProvider) {  
    return new AppModule_ProvideUtils$app_releaseFactory(module, applicationPreferencesProvider);
  }

  /** Proxies {@link AppModule#provideUtils$app_release(ApplicationPreferences)}. */
  public static Utils proxyProvideUtils$app_release(AppModule instance, ApplicationPreferences applicationPreferences) {  
    // Uses the given preferences directly; same null check as get().
    return Preconditions.checkNotNull(
        instance.provideUtils$app_release(applicationPreferences),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

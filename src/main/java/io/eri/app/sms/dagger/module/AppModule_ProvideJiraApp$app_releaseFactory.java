/*
 * Supplies the App object from the AppModule no-argument provide method. It calls that method on
 * every get() and throws NullPointerException if it returns null. create() and the constructor
 * build identical factories.
 */
package io.eri.app.sms.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.eri.app.sms.App;

public final class AppModule_ProvideJiraApp$app_releaseFactory implements Factory<App> {
  private final AppModule module;

  public AppModule_ProvideJiraApp$app_releaseFactory(AppModule module) {  
    this.module = module;
  }

  @Override
  public App get() {  
    return Preconditions.checkNotNull(
        module.provideJiraApp$app_release(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvideJiraApp$app_releaseFactory create(AppModule module) {  
    return new AppModule_ProvideJiraApp$app_releaseFactory(module);
  }

  /** Proxies {@link AppModule#provideJiraApp$app_release()}. */
  public static App proxyProvideJiraApp$app_release(AppModule instance) {  
    // Direct call on a given module, with the same null check.
    return Preconditions.checkNotNull(
        instance.provideJiraApp$app_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

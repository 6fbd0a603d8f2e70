/*
 * Exposes the AppModule Context provide method through the Factory interface. Each get() calls the
 * module afresh with no caching and rejects a null result with NullPointerException.
 */
package io.eri.app.sms.dagger.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideContext$app_releaseFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_ProvideContext$app_releaseFactory(AppModule module) {  
    this.module = module;
  }

  @Override
  public Context get() {  
    return Preconditions.checkNotNull(
        module.provideContext$app_release(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvideContext$app_releaseFactory create(AppModule module) {  
    return new AppModule_ProvideContext$app_releaseFactory(module);
  }

  /** Proxies {@link AppModule#provideContext$app_release()}. */
  public static Context proxyProvideContext$app_release(AppModule instance) {  
    // Same null rule as get(), without a factory instance.
    return Preconditions.checkNotNull(
        instance.provideContext$app_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

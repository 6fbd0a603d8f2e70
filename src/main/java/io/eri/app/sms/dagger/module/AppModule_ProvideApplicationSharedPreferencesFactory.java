/*
 * Produces SharedPreferences by feeding a Context from contextProvider into the AppModule provide
 * method. The Context is fetched inside get() rather than at construction, so the factory only
 * stores the provider until it is first used. A null SharedPreferences from the module throws
 * NullPointerException with the fixed message.
 */
package io.eri.app.sms.dagger.module;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideApplicationSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideApplicationSharedPreferencesFactory(AppModule module, Provider<Context> contextProvider) {  
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {  
    return Preconditions.checkNotNull(
        module.provideApplicationSharedPreferences(contextProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvideApplicationSharedPreferencesFactory create(AppModule module, Provider<Context> contextProvider) {  
    return new AppModule_ProvideApplicationSharedPreferencesFactory(module, contextProvider);
  }

  /** Proxies {@link AppModule#provideApplicationSharedPreferences(Context)}. */
  public static SharedPreferences proxyProvideApplicationSharedPreferences(AppModule instance, Context context) {  
    // Takes the Context directly, for callers that already have one; same null check as get().
    return Preconditions.checkNotNull(
        instance.provideApplicationSharedPreferences(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

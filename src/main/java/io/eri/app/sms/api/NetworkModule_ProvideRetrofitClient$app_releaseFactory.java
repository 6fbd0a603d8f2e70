/*
 * Builds the Retrofit client from three values taken from providers: the Application, the base URL
 * String and ApplicationPreferences. It passes them in that order to
 * NetworkModule.provideRetrofitClient$app_release and rejects a null result. Each get() call asks
 * all three providers again. The static proxy takes values that are already resolved instead of
 * providers.
 */
package io.eri.app.sms.api;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.eri.app.sms.ApplicationPreferences;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRetrofitClient$app_releaseFactory
    implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<Application> appProvider;

  private final Provider<String> baseUrlProvider;

  private final Provider<ApplicationPreferences> preferencesProvider;

  public NetworkModule_ProvideRetrofitClient$app_releaseFactory(
      NetworkModule module,
      Provider<Application> appProvider,
      Provider<String> baseUrlProvider,
      Provider<ApplicationPreferences> preferencesProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.baseUrlProvider = baseUrlProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public Retrofit get() {
    // Java evaluates the arguments before the module method runs, so all three providers are
    // called first, in the order app, base URL, preferences. If any of them throws, the module
    // method is never reached.
    return Preconditions.checkNotNull(
        module.provideRetrofitClient$app_release(
            appProvider.get(), baseUrlProvider.get(), preferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvideRetrofitClient$app_releaseFactory create(
      NetworkModule module,
      Provider<Application> appProvider,
      Provider<String> baseUrlProvider,
      Provider<ApplicationPreferences> preferencesProvider) {
    return new NetworkModule_ProvideRetrofitClient$app_releaseFactory(
        module, appProvider, baseUrlProvider, preferencesProvider);
  }

  public static Retrofit proxyProvideRetrofitClient$app_release(
      NetworkModule instance,
      Application app,
      String baseUrl,
      ApplicationPreferences preferences) {
    return Preconditions.checkNotNull(
        instance.provideRetrofitClient$app_release(app, baseUrl, preferences),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

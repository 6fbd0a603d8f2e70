/*
 * Supplies AppApi: get() takes a Retrofit from its provider, hands it to
 * NetworkModule.provideAppApi$app_release and rejects a null result. The static proxy runs the
 * same call and check on a module and Retrofit the caller supplies.
 */
package io.eri.app.sms.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAppApi$app_releaseFactory implements Factory<AppApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideAppApi$app_releaseFactory(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AppApi get() {
    // checkNotNull throws a NullPointerException with this message if the module returns null, so
    // a caller of get() never receives a null AppApi.
    return Preconditions.checkNotNull(
        module.provideAppApi$app_release(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvideAppApi$app_releaseFactory create(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAppApi$app_releaseFactory(module, retrofitProvider);
  }

  public static AppApi proxyProvideAppApi$app_release(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideAppApi$app_release(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

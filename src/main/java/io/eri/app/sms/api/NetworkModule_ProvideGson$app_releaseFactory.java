/*
 * Supplies a Gson by calling NetworkModule.provideGson$app_release on every get(). Whether one
 * Gson is reused is therefore decided by the module or by whatever wraps this factory. The static
 * proxy makes the same call for a given module.
 */
package io.eri.app.sms.api;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideGson$app_releaseFactory implements Factory<Gson> {
  private final NetworkModule module;

  public NetworkModule_ProvideGson$app_releaseFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    // A null Gson from the module becomes an immediate NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideGson$app_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvideGson$app_releaseFactory create(NetworkModule module) {
    return new NetworkModule_ProvideGson$app_releaseFactory(module);
  }

  public static Gson proxyProvideGson$app_release(NetworkModule instance) {
    return Preconditions.checkNotNull(
        instance.provideGson$app_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

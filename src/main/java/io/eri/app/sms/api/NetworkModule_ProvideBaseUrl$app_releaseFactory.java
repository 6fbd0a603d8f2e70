/*
 * Supplies the base URL String by calling NetworkModule.provideBaseUrl$app_release on each get();
 * it has no dependencies of its own. The static proxy does the same for a given module instance.
 */
package io.eri.app.sms.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideBaseUrl$app_releaseFactory implements Factory<String> {
  private final NetworkModule module;

  public NetworkModule_ProvideBaseUrl$app_releaseFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    // A null URL from the module fails here with a NullPointerException instead of being passed on
    // to whatever uses this String.
    return Preconditions.checkNotNull(
        module.provideBaseUrl$app_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvideBaseUrl$app_releaseFactory create(NetworkModule module) {
    return new NetworkModule_ProvideBaseUrl$app_releaseFactory(module);
  }

  public static String proxyProvideBaseUrl$app_release(NetworkModule instance) {
    return Preconditions.checkNotNull(
        instance.provideBaseUrl$app_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

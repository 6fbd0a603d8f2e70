/*
 * Provides the Bootstrapper binding. It asks a provider for a concrete BootstrapperImpl, passes it
 * through BootstrapModule.provideBootstrapper$app_release, and uses the module's return value as
 * the Bootstrapper. The factory keeps the module it was created with together with the
 * implementation provider. The static proxy does the same mapping with a BootstrapperImpl the
 * caller supplies.
 */
package io.eri.app.sms.bootstrap;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BootstrapModule_ProvideBootstrapper$app_releaseFactory
    implements Factory<Bootstrapper> {
  private final BootstrapModule module;

  private final Provider<BootstrapperImpl> bootstrapperProvider;

  public BootstrapModule_ProvideBootstrapper$app_releaseFactory(
      BootstrapModule module, Provider<BootstrapperImpl> bootstrapperProvider) {
    this.module = module;
    this.bootstrapperProvider = bootstrapperProvider;
  }

  @Override
  public Bootstrapper get() {
    // Callers receive whatever the module returns, even an object other than the BootstrapperImpl
    // it was given. Only null is rejected, with a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideBootstrapper$app_release(bootstrapperProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static BootstrapModule_ProvideBootstrapper$app_releaseFactory create(
      BootstrapModule module, Provider<BootstrapperImpl> bootstrapperProvider) {
    return new BootstrapModule_ProvideBootstrapper$app_releaseFactory(
        module, bootstrapperProvider);
  }

  public static Bootstrapper proxyProvideBootstrapper$app_release(
      BootstrapModule instance, BootstrapperImpl bootstrapper) {
    return Preconditions.checkNotNull(
        instance.provideBootstrapper$app_release(bootstrapper),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

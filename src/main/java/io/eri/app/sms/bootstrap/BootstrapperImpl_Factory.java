/*
 * Constructs a new BootstrapperImpl on each get(), passing it a Context and a TypefaceUtils taken
 * from the two providers at call time.
 */
package io.eri.app.sms.bootstrap;

import android.content.Context;

import dagger.internal.Factory;

import io.eri.app.sms.common.TypefaceUtils;

import javax.inject.Provider;

public final class BootstrapperImpl_Factory implements Factory<BootstrapperImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<TypefaceUtils> typefaceUtilsProvider;

  public BootstrapperImpl_Factory(
      Provider<Context> contextProvider, Provider<TypefaceUtils> typefaceUtilsProvider) {
    this.contextProvider = contextProvider;
    this.typefaceUtilsProvider = typefaceUtilsProvider;
  }

  @Override
  public BootstrapperImpl get() {
    // The Context is fetched before the TypefaceUtils, which follows the constructor's parameter
    // order. Each call asks the TypefaceUtils provider again rather than reusing an earlier value.
    return new BootstrapperImpl(contextProvider.get(), typefaceUtilsProvider.get());
  }

  public static BootstrapperImpl_Factory create(
      Provider<Context> contextProvider, Provider<TypefaceUtils> typefaceUtilsProvider) {
    return new BootstrapperImpl_Factory(contextProvider, typefaceUtilsProvider);
  }
}

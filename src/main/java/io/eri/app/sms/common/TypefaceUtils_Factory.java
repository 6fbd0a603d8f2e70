/*
 * Creates a new TypefaceUtils on every get() call, giving it the Context the provider returns at
 * that moment; create is a static shortcut for the constructor.
 */
package io.eri.app.sms.common;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TypefaceUtils_Factory implements Factory<TypefaceUtils> {
  private final Provider<Context> contextProvider;

  public TypefaceUtils_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TypefaceUtils get() {
    return new TypefaceUtils(contextProvider.get());
  }

  public static TypefaceUtils_Factory create(Provider<Context> contextProvider) {
    return new TypefaceUtils_Factory(contextProvider);
  }
}

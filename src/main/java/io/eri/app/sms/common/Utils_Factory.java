/*
 * Builds a new Utils on every get() call from the ApplicationPreferences its provider supplies,
 * without caching one; create is a static shortcut for the constructor.
 */
package io.eri.app.sms.common;

import dagger.internal.Factory;

import io.eri.app.sms.ApplicationPreferences;

import javax.inject.Provider;

public final class Utils_Factory implements Factory<Utils> {
  private final Provider<ApplicationPreferences> preferencesProvider;

  public Utils_Factory(Provider<ApplicationPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public Utils get() {
    return new Utils(preferencesProvider.get());
  }

  public static Utils_Factory create(Provider<ApplicationPreferences> preferencesProvider) {
    return new Utils_Factory(preferencesProvider);
  }
}

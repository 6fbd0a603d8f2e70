/*
 * Builds a new ApplicationPreferences on every get() call from the SharedPreferences its provider
 * returns at that moment; create is a static shortcut for the constructor.
 */
package io.eri.app.sms;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApplicationPreferences_Factory implements Factory<ApplicationPreferences> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public ApplicationPreferences_Factory(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public ApplicationPreferences get() {
    // Nothing is cached here, so two get() calls construct two ApplicationPreferences objects.
    return new ApplicationPreferences(sharedPreferencesProvider.get());
  }

  public static ApplicationPreferences_Factory create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new ApplicationPreferences_Factory(sharedPreferencesProvider);
  }
}

/*
 * Sets the preferences field of a HomeFragment, taking one ApplicationPreferences from the stored
 * provider on each injectMembers call and passing it to the static setter.
 */
package io.eri.app.sms.component.home;

import dagger.MembersInjector;

import io.eri.app.sms.ApplicationPreferences;

import javax.inject.Provider;

public final class HomeFragment_MembersInjector implements MembersInjector<HomeFragment> {
  private final Provider<ApplicationPreferences> preferencesProvider;

  public HomeFragment_MembersInjector(Provider<ApplicationPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<HomeFragment> create(
      Provider<ApplicationPreferences> preferencesProvider) {
    return new HomeFragment_MembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(HomeFragment instance) {
    // Whether every fragment gets the same preferences object depends on the provider, which is
    // called each time.
    injectPreferences(instance, preferencesProvider.get());
  }

  public static void injectPreferences(HomeFragment instance, ApplicationPreferences preferences) {
    // The field is written directly, so it cannot be private; tests or callers may pass a value
    // here without a provider.
    instance.preferences = preferences;
  }
}

/*
 * Gives a FilterListFragment its ApplicationPreferences: injectMembers draws one value from the
 * provider kept by create and sets it through the static injectPreferences method.
 */
package io.eri.app.sms.component.filter;

import dagger.MembersInjector;

import io.eri.app.sms.ApplicationPreferences;

import javax.inject.Provider;

public final class FilterListFragment_MembersInjector implements MembersInjector<FilterListFragment> {
  private final Provider<ApplicationPreferences> preferencesProvider;

  public FilterListFragment_MembersInjector(Provider<ApplicationPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<FilterListFragment> create(
      Provider<ApplicationPreferences> preferencesProvider) {
    return new FilterListFragment_MembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(FilterListFragment instance) {
    // This asks the provider anew on every injection rather than reusing an earlier value.
    injectPreferences(instance, preferencesProvider.get());
  }

  public static void injectPreferences(
      FilterListFragment instance, ApplicationPreferences preferences) {
    // A direct field write, so preferences must be reachable from this package; this method can
    // also be called with any chosen value.
    instance.preferences = preferences;
  }
}

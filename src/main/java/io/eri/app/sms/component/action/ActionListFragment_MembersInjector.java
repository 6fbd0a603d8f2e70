/*
 * Sets the preferences field of an ActionListFragment: create wraps a provider, and each
 * injectMembers call takes one ApplicationPreferences from it and passes it to the static setter.
 */
package io.eri.app.sms.component.action;

import dagger.MembersInjector;

import io.eri.app.sms.ApplicationPreferences;

import javax.inject.Provider;

public final class ActionListFragment_MembersInjector implements MembersInjector<ActionListFragment> {
  private final Provider<ApplicationPreferences> preferencesProvider;

  public ActionListFragment_MembersInjector(Provider<ApplicationPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<ActionListFragment> create(
      Provider<ApplicationPreferences> preferencesProvider) {
    return new ActionListFragment_MembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(ActionListFragment instance) {
    injectPreferences(instance, preferencesProvider.get());
  }

  public static void injectPreferences(
      ActionListFragment instance, ApplicationPreferences preferences) {
    // This writes the field directly, so preferences must stay visible to this package; callers
    // can also use this static method to inject a value of their own.
    instance.preferences = preferences;
  }
}

/*
 * Sets the preferences field of an SMSListFragment: each injectMembers call takes one
 * ApplicationPreferences from the provider given to create and passes it to the static setter.
 */
package io.eri.app.sms.component.sms;

import dagger.MembersInjector;

import io.eri.app.sms.ApplicationPreferences;

import javax.inject.Provider;

public final class SMSListFragment_MembersInjector implements MembersInjector<SMSListFragment> {
  private final Provider<ApplicationPreferences> preferencesProvider;

  public SMSListFragment_MembersInjector(Provider<ApplicationPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<SMSListFragment> create(
      Provider<ApplicationPreferences> preferencesProvider) {
    return new SMSListFragment_MembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(SMSListFragment instance) {
    // A fresh get per injection; sharing depends on how the provider is bound.
    injectPreferences(instance, preferencesProvider.get());
  }

  public static void injectPreferences(
      SMSListFragment instance, ApplicationPreferences preferences) {
    // This writes the field directly, so preferences cannot be private; it can also be called with
    // a value chosen by the caller.
    instance.preferences = preferences;
  }
}

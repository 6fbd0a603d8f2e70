/*
 * Gives a QueueListFragment its ApplicationPreferences: create stores the provider, and
 * injectMembers takes one value from it per call and hands it to the static injectPreferences
 * method.
 */
package io.eri.app.sms.component.queue;

import dagger.MembersInjector;

import io.eri.app.sms.ApplicationPreferences;

import javax.inject.Provider;

public final class QueueListFragment_MembersInjector implements MembersInjector<QueueListFragment> {
  private final Provider<ApplicationPreferences> preferencesProvider;

  public QueueListFragment_MembersInjector(Provider<ApplicationPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<QueueListFragment> create(
      Provider<ApplicationPreferences> preferencesProvider) {
    return new QueueListFragment_MembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(QueueListFragment instance) {
    // The provider is consulted on every injection, so no value is cached in this object.
    injectPreferences(instance, preferencesProvider.get());
  }

  public static void injectPreferences(
      QueueListFragment instance, ApplicationPreferences preferences) {
    // This assigns the field directly, so preferences must stay visible to this package; callers
    // may also inject a value of their own here.
    instance.preferences = preferences;
  }
}

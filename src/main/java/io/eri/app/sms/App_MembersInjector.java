/*
 * Sets an App's bootstrapper and preferences fields by taking one value from each Provider
 * whenever injectMembers runs. The providers are kept from construction, so every injection asks
 * them again. Whether that gives a shared instance or a new one depends on the Provider. Other
 * code can use the static inject methods to set a single field with a value it already has.
 */
package io.eri.app.sms;

import dagger.MembersInjector;

import io.eri.app.sms.bootstrap.Bootstrapper;

import javax.inject.Provider;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<Bootstrapper> bootstrapperProvider;

  private final Provider<ApplicationPreferences> preferencesProvider;

  public App_MembersInjector(
      Provider<Bootstrapper> bootstrapperProvider,
      Provider<ApplicationPreferences> preferencesProvider) {
    this.bootstrapperProvider = bootstrapperProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<App> create(
      Provider<Bootstrapper> bootstrapperProvider,
      Provider<ApplicationPreferences> preferencesProvider) {
    return new App_MembersInjector(bootstrapperProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(App instance) {
    // The bootstrapper is fetched and assigned before the preferences. Both are written straight
    // to the fields, so those fields cannot be private to App.
    injectBootstrapper(instance, bootstrapperProvider.get());
    injectPreferences(instance, preferencesProvider.get());
  }

  public static void injectBootstrapper(App instance, Bootstrapper bootstrapper) {
    instance.bootstrapper = bootstrapper;
  }

  public static void injectPreferences(App instance, ApplicationPreferences preferences) {
    instance.preferences = preferences;
  }
}

/*
 * Injects a MainActivity by passing each value to the static helpers of
 * BaseCompatActivity_MembersInjector, which set the fields MainActivity inherits. Three providers
 * supply the API client, the preferences and the utilities, and each is asked once per
 * injectMembers call.
 */
package io.eri.app.sms;

import dagger.MembersInjector;

import io.eri.app.sms.api.AppApi;
import io.eri.app.sms.common.Utils;
import io.eri.app.sms.dagger.support.activity.BaseCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AppApi> appApiProvider;

  private final Provider<ApplicationPreferences> preferencesProvider;

  private final Provider<Utils> utilsProvider;

  public MainActivity_MembersInjector(
      Provider<AppApi> appApiProvider,
      Provider<ApplicationPreferences> preferencesProvider,
      Provider<Utils> utilsProvider) {
    this.appApiProvider = appApiProvider;
    this.preferencesProvider = preferencesProvider;
    this.utilsProvider = utilsProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<AppApi> appApiProvider,
      Provider<ApplicationPreferences> preferencesProvider,
      Provider<Utils> utilsProvider) {
    return new MainActivity_MembersInjector(appApiProvider, preferencesProvider, utilsProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The order is fixed: API client, then preferences, then utils. Each provider is called just
    // before its own assignment, so an exception from a later provider leaves the earlier fields
    // already set.
    BaseCompatActivity_MembersInjector.injectAppApi(instance, appApiProvider.get());
    BaseCompatActivity_MembersInjector.injectPreferences(instance, preferencesProvider.get());
    BaseCompatActivity_MembersInjector.injectUtils(instance, utilsProvider.get());
  }
}

/*
 * Fills a FilterActivity with an AppApi, an ApplicationPreferences and a Utils. create stores one
 * provider for each, and injectMembers takes one value from each provider and hands it to the
 * matching static setter of BaseCompatActivity_MembersInjector, so this class declares no setters
 * of its own.
 */
package io.eri.app.sms.component.filter;

import dagger.MembersInjector;

import io.eri.app.sms.ApplicationPreferences;
import io.eri.app.sms.api.AppApi;
import io.eri.app.sms.common.Utils;
import io.eri.app.sms.dagger.support.activity.BaseCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class FilterActivity_MembersInjector implements MembersInjector<FilterActivity> {
  private final Provider<AppApi> appApiProvider;

  private final Provider<ApplicationPreferences> preferencesProvider;

  private final Provider<Utils> utilsProvider;

  public FilterActivity_MembersInjector(Provider<AppApi> appApiProvider,
      Provider<ApplicationPreferences> preferencesProvider, Provider<Utils> utilsProvider) {
    this.appApiProvider = appApiProvider;
    this.preferencesProvider = preferencesProvider;
    this.utilsProvider = utilsProvider;
  }

  public static MembersInjector<FilterActivity> create(Provider<AppApi> appApiProvider,
      Provider<ApplicationPreferences> preferencesProvider, Provider<Utils> utilsProvider) {
    return new FilterActivity_MembersInjector(appApiProvider, preferencesProvider, utilsProvider);
  }

  @Override
  public void injectMembers(FilterActivity instance) {
    // Each provider is asked once per injection, in the order API, preferences, utils; if one
    // throws, the values after it stay unset.
    BaseCompatActivity_MembersInjector.injectAppApi(instance, appApiProvider.get());
    BaseCompatActivity_MembersInjector.injectPreferences(instance, preferencesProvider.get());
    BaseCompatActivity_MembersInjector.injectUtils(instance, utilsProvider.get());
  }
}

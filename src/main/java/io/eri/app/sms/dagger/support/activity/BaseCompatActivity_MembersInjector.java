/*
 * Fills a BaseCompatActivity's appApi, preferences and utils fields from three Providers. create
 * or the constructor stores the providers, and injectMembers then asks each one for a value and
 * hands it to a static setter. The setters write straight into the activity's fields, so those
 * fields must be reachable from this package.
 */
package io.eri.app.sms.dagger.support.activity;

import dagger.MembersInjector;

import io.eri.app.sms.ApplicationPreferences;
import io.eri.app.sms.api.AppApi;
import io.eri.app.sms.common.Utils;

import javax.inject.Provider;

public final class BaseCompatActivity_MembersInjector
    implements MembersInjector<BaseCompatActivity> {
  private final Provider<AppApi> appApiProvider;

  private final Provider<ApplicationPreferences> preferencesProvider;

  private final Provider<Utils> utilsProvider;

  public BaseCompatActivity_MembersInjector(Provider<AppApi> appApiProvider,
      Provider<ApplicationPreferences> preferencesProvider, Provider<Utils> utilsProvider) {
    this.appApiProvider = appApiProvider;
    this.preferencesProvider = preferencesProvider;
    this.utilsProvider = utilsProvider;
  }

  public static MembersInjector<BaseCompatActivity> create(Provider<AppApi> appApiProvider,
      Provider<ApplicationPreferences> preferencesProvider, Provider<Utils> utilsProvider) {
    return new BaseCompatActivity_MembersInjector(appApiProvider, preferencesProvider, utilsProvider);
  }

  @Override
  public void injectMembers(BaseCompatActivity instance) {
    // Each call to get runs again on every injection, so whether activities share one instance
    // depends on the supplied Provider. Fields are set in order: AppApi, preferences, Utils.
    injectAppApi(instance, appApiProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectUtils(instance, utilsProvider.get());
  }

  /**
   * Static, so a caller that already holds a value can set the field without a Provider.
   */
  public static void injectAppApi(BaseCompatActivity instance, AppApi appApi) {
    instance.appApi = appApi;
  }

  public static void injectPreferences(
      BaseCompatActivity instance, ApplicationPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectUtils(BaseCompatActivity instance, Utils utils) {
    instance.utils = utils;
  }
}

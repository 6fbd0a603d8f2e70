/*
 * Injects a PhoneCallActivity with an AppApi, an ApplicationPreferences and a Utils. create keeps
 * one provider per value, and injectMembers draws from each and passes the result to the shared
 * static setters in BaseCompatActivity_MembersInjector instead of setting fields itself.
 */
package io.eri.app.sms.component.phonecall;

import dagger.MembersInjector;

import io.eri.app.sms.ApplicationPreferences;
import io.eri.app.sms.api.AppApi;
import io.eri.app.sms.common.Utils;
import io.eri.app.sms.dagger.support.activity.BaseCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class PhoneCallActivity_MembersInjector implements MembersInjector<PhoneCallActivity> {
  private final Provider<AppApi> appApiProvider;

  private final Provider<ApplicationPreferences> preferencesProvider;

  private final Provider<Utils> utilsProvider;

  public PhoneCallActivity_MembersInjector(Provider<AppApi> appApiProvider,
      Provider<ApplicationPreferences> preferencesProvider, Provider<Utils> utilsProvider) {
    this.appApiProvider = appApiProvider;
    this.preferencesProvider = preferencesProvider;
    this.utilsProvider = utilsProvider;
  }

  public static MembersInjector<PhoneCallActivity> create(Provider<AppApi> appApiProvider,
      Provider<ApplicationPreferences> preferencesProvider, Provider<Utils> utilsProvider) {
    return new PhoneCallActivity_MembersInjector(appApiProvider, preferencesProvider, utilsProvider);
  }

  @Override
  public void injectMembers(PhoneCallActivity instance) {
    // The three providers are called once each per injection, API first, then preferences, then
    // utils; an exception from any one stops the later assignments.
    BaseCompatActivity_MembersInjector.injectAppApi(instance, appApiProvider.get());
    BaseCompatActivity_MembersInjector.injectPreferences(instance, preferencesProvider.get());
    BaseCompatActivity_MembersInjector.injectUtils(instance, utilsProvider.get());
  }
}

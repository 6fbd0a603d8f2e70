/*
 * Injects an SMSActivity with an AppApi, an ApplicationPreferences and a Utils. Each value comes
 * from a provider stored by create, and injectMembers forwards each one to the matching static
 * setter of BaseCompatActivity_MembersInjector, which does the actual assignment.
 */
package io.eri.app.sms.component.sms;

import dagger.MembersInjector;

import io.eri.app.sms.ApplicationPreferences;
import io.eri.app.sms.api.AppApi;
import io.eri.app.sms.common.Utils;
import io.eri.app.sms.dagger.support.activity.BaseCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class SMSActivity_MembersInjector implements MembersInjector<SMSActivity> {
  private final Provider<AppApi> appApiProvider;

  private final Provider<ApplicationPreferences> preferencesProvider;

  private final Provider<Utils> utilsProvider;

  public SMSActivity_MembersInjector(Provider<AppApi> appApiProvider,
      Provider<ApplicationPreferences> preferencesProvider, Provider<Utils> utilsProvider) {
    this.appApiProvider = appApiProvider;
    this.preferencesProvider = preferencesProvider;
    this.utilsProvider = utilsProvider;
  }

  public static MembersInjector<SMSActivity> create(Provider<AppApi> appApiProvider,
      Provider<ApplicationPreferences> preferencesProvider, Provider<Utils> utilsProvider) {
    return new SMSActivity_MembersInjector(appApiProvider, preferencesProvider, utilsProvider);
  }

  @Override
  public void injectMembers(SMSActivity instance) {
    // Each provider runs once per call, in the order API, preferences, utils; should one throw,
    // the fields after it are left unset.
    BaseCompatActivity_MembersInjector.injectAppApi(instance, appApiProvider.get());
    BaseCompatActivity_MembersInjector.injectPreferences(instance, preferencesProvider.get());
    BaseCompatActivity_MembersInjector.injectUtils(instance, utilsProvider.get());
  }
}

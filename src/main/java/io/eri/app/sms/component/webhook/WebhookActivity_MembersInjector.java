/*
 * Injects a WebhookActivity with an AppApi, an ApplicationPreferences and a Utils. create keeps
 * one provider per dependency, and injectMembers pulls one value from each and passes it to the
 * static setters of BaseCompatActivity_MembersInjector, so the field assignments happen there.
 */
package io.eri.app.sms.component.webhook;

import dagger.MembersInjector;

import io.eri.app.sms.ApplicationPreferences;
import io.eri.app.sms.api.AppApi;
import io.eri.app.sms.common.Utils;
import io.eri.app.sms.dagger.support.activity.BaseCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class WebhookActivity_MembersInjector implements MembersInjector<WebhookActivity> {
  private final Provider<AppApi> appApiProvider;

  private final Provider<ApplicationPreferences> preferencesProvider;

  private final Provider<Utils> utilsProvider;

  public WebhookActivity_MembersInjector(Provider<AppApi> appApiProvider,
      Provider<ApplicationPreferences> preferencesProvider, Provider<Utils> utilsProvider) {
    this.appApiProvider = appApiProvider;
    this.preferencesProvider = preferencesProvider;
    this.utilsProvider = utilsProvider;
  }

  public static MembersInjector<WebhookActivity> create(Provider<AppApi> appApiProvider,
      Provider<ApplicationPreferences> preferencesProvider, Provider<Utils> utilsProvider) {
    return new WebhookActivity_MembersInjector(appApiProvider, preferencesProvider, utilsProvider);
  }

  @Override
  public void injectMembers(WebhookActivity instance) {
    // All three providers are called on every injection, API, then preferences, then utils; an
    // exception from one leaves the rest unset.
    BaseCompatActivity_MembersInjector.injectAppApi(instance, appApiProvider.get());
    BaseCompatActivity_MembersInjector.injectPreferences(instance, preferencesProvider.get());
    BaseCompatActivity_MembersInjector.injectUtils(instance, utilsProvider.get());
  }
}

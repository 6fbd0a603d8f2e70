/*
 * Supplies the activity-level dependency graph by forwarding every provision method to a parent
 * AppComponent and using those objects to fill the fields of App and five activity classes. It
 * keeps no objects of its own beyond the parent reference. Each value obtained from the parent is
 * passed through Preconditions.checkNotNull, so a null from the parent fails fast instead of
 * reaching a field. Callers go through builder(), set the parent with appComponent(...), call
 * build(), and then use the inject or provision methods.
 */
package io.eri.app.sms.dagger.component;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.Preconditions;

import io.eri.app.sms.App;
import io.eri.app.sms.App_MembersInjector;
import io.eri.app.sms.ApplicationPreferences;
import io.eri.app.sms.MainActivity;
import io.eri.app.sms.api.AppApi;
import io.eri.app.sms.bootstrap.Bootstrapper;
import io.eri.app.sms.common.TypefaceUtils;
import io.eri.app.sms.common.Utils;
import io.eri.app.sms.component.filter.FilterActivity;
import io.eri.app.sms.component.phonecall.PhoneCallActivity;
import io.eri.app.sms.component.sms.SMSActivity;
import io.eri.app.sms.component.webhook.WebhookActivity;
import io.eri.app.sms.dagger.module.ActivityModule;
import io.eri.app.sms.dagger.support.activity.BaseCompatActivity_MembersInjector;

import retrofit2.Retrofit;

public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Assigned once in initialize and read by every method afterwards; build() rejects a missing
   * value, so it is non-null for any instance that exists.
   */
  private AppComponent appComponent;

  /**
   * Private so that instances can only come from Builder.build(), which has already validated the
   * builder's state.
   */
  private DaggerActivityComponent(Builder builder) {
    
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Creates a new ApplicationPreferences on every call, wrapping the parent's SharedPreferences.
   * Two injections therefore get two distinct wrapper objects that read and write the same
   * underlying preferences store.
   */
  private ApplicationPreferences getApplicationPreferences() {
    return new ApplicationPreferences(Preconditions.checkNotNull(appComponent.applicationSharedPreferences(), "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.appComponent = builder.appComponent;
  }

  @Override
  public Context applicationContext() {
    // If the parent returns null, checkNotNull throws NullPointerException with this message
    // rather than handing null to the caller; the same pattern repeats in every provision method
    // below.
    return Preconditions.checkNotNull(appComponent.applicationContext(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Application application() {
    return Preconditions.checkNotNull(appComponent.application(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public void inject(App app) {
    // Forwards to injectApp, which sets only the bootstrapper and preferences fields on the App
    // instance.
    injectApp(app);
  }

  @Override
  public Bootstrapper bootstrapper() {
    return Preconditions.checkNotNull(appComponent.bootstrapper(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public SharedPreferences applicationSharedPreferences() {
    return Preconditions.checkNotNull(appComponent.applicationSharedPreferences(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public TypefaceUtils typefaceUtils() {
    return Preconditions.checkNotNull(appComponent.typefaceUtils(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Gson gson() {
    return Preconditions.checkNotNull(appComponent.gson(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Retrofit retrofitClient() {
    return Preconditions.checkNotNull(appComponent.retrofitClient(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Utils utils() {
    return Preconditions.checkNotNull(appComponent.utils(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AppApi appApi() {
    return Preconditions.checkNotNull(appComponent.appApi(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(FilterActivity filterActivity) {
    injectFilterActivity(filterActivity);
  }

  @Override
  public void inject(WebhookActivity webhookActivity) {
    injectWebhookActivity(webhookActivity);
  }

  @Override
  public void inject(PhoneCallActivity phoneCallActivity) {
    injectPhoneCallActivity(phoneCallActivity);
  }

  @Override
  public void inject(SMSActivity smsActivity) {
    injectSMSActivity(smsActivity);
  }

  private App injectApp(App instance) {
    // The Bootstrapper is taken from the parent on each injection, so its lifetime and identity
    // are decided by the parent component, not here.
    App_MembersInjector.injectBootstrapper(instance, Preconditions.checkNotNull(appComponent.bootstrapper(), "Cannot return null from a non-@Nullable component method"));
    App_MembersInjector.injectPreferences(instance, getApplicationPreferences());
    return instance;
  }

  /**
   * Each of the five activity injectors sets the same three base-class fields through
   * BaseCompatActivity_MembersInjector: AppApi and Utils come from the parent, while preferences
   * is a new wrapper from getApplicationPreferences().
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    BaseCompatActivity_MembersInjector.injectAppApi(instance, Preconditions.checkNotNull(appComponent.appApi(), "Cannot return null from a non-@Nullable component method"));
    BaseCompatActivity_MembersInjector.injectPreferences(instance, getApplicationPreferences());
    BaseCompatActivity_MembersInjector.injectUtils(instance, Preconditions.checkNotNull(appComponent.utils(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private FilterActivity injectFilterActivity(FilterActivity instance) {
    BaseCompatActivity_MembersInjector.injectAppApi(instance, Preconditions.checkNotNull(appComponent.appApi(), "Cannot return null from a non-@Nullable component method"));
    BaseCompatActivity_MembersInjector.injectPreferences(instance, getApplicationPreferences());
    BaseCompatActivity_MembersInjector.injectUtils(instance, Preconditions.checkNotNull(appComponent.utils(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private WebhookActivity injectWebhookActivity(WebhookActivity instance) {
    BaseCompatActivity_MembersInjector.injectAppApi(instance, Preconditions.checkNotNull(appComponent.appApi(), "Cannot return null from a non-@Nullable component method"));
    BaseCompatActivity_MembersInjector.injectPreferences(instance, getApplicationPreferences());
    BaseCompatActivity_MembersInjector.injectUtils(instance, Preconditions.checkNotNull(appComponent.utils(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private PhoneCallActivity injectPhoneCallActivity(PhoneCallActivity instance) {
    BaseCompatActivity_MembersInjector.injectAppApi(instance, Preconditions.checkNotNull(appComponent.appApi(), "Cannot return null from a non-@Nullable component method"));
    BaseCompatActivity_MembersInjector.injectPreferences(instance, getApplicationPreferences());
    BaseCompatActivity_MembersInjector.injectUtils(instance, Preconditions.checkNotNull(appComponent.utils(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private SMSActivity injectSMSActivity(SMSActivity instance) {
    BaseCompatActivity_MembersInjector.injectAppApi(instance, Preconditions.checkNotNull(appComponent.appApi(), "Cannot return null from a non-@Nullable component method"));
    BaseCompatActivity_MembersInjector.injectPreferences(instance, getApplicationPreferences());
    BaseCompatActivity_MembersInjector.injectUtils(instance, Preconditions.checkNotNull(appComponent.utils(), "Cannot return null from a non-@Nullable component method"));
    // Returning the instance is not needed by the inject(...) callers, which discard it; it only
    // mirrors the other injector methods.
    return instance;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Fails with IllegalStateException naming AppComponent when appComponent(...) was never
     * called; there is no default parent.
     */
    public ActivityComponent build() {
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(this);
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder activityModule(ActivityModule activityModule) {
      // The module argument is ignored, but a null argument still throws NullPointerException
      // here.
      Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      // A null argument throws immediately; calling this again replaces the earlier parent before
      // build().
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}

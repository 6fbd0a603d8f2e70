/*
 * Supplies the App object, several activities and several fragments with their dependencies. It
 * pulls shared objects from a parent ActivityComponent and a single Fragment from a
 * FragmentModule. A Builder must receive both before build() constructs the component, and
 * initialize() then stores the parent and wraps the fragment factory so the Fragment is created
 * once. Every pass-through accessor forwards to the parent and turns a null answer into a
 * NullPointerException with a fixed message. Each public inject method hands its target to a
 * private helper that sets fields through the matching members-injector classes, building new
 * ApplicationPreferences or ContentController objects on each call.
 */
package io.eri.app.sms.dagger.component;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.eri.app.sms.App;
import io.eri.app.sms.App_MembersInjector;
import io.eri.app.sms.ApplicationPreferences;
import io.eri.app.sms.MainActivity;
import io.eri.app.sms.api.AppApi;
import io.eri.app.sms.bootstrap.Bootstrapper;
import io.eri.app.sms.common.TypefaceUtils;
import io.eri.app.sms.common.Utils;
import io.eri.app.sms.component.action.ActionListFragment;
import io.eri.app.sms.component.action.ActionListFragment_MembersInjector;
import io.eri.app.sms.component.content.ContentController;
import io.eri.app.sms.component.content.ContentFragment;
import io.eri.app.sms.component.content.ContentFragment_MembersInjector;
import io.eri.app.sms.component.filter.FilterActivity;
import io.eri.app.sms.component.filter.FilterListFragment;
import io.eri.app.sms.component.filter.FilterListFragment_MembersInjector;
import io.eri.app.sms.component.home.HomeFragment;
import io.eri.app.sms.component.home.HomeFragment_MembersInjector;
import io.eri.app.sms.component.phonecall.PhoneCallActivity;
import io.eri.app.sms.component.queue.QueueListFragment;
import io.eri.app.sms.component.queue.QueueListFragment_MembersInjector;
import io.eri.app.sms.component.setting.SettingsFragment;
import io.eri.app.sms.component.sms.SMSActivity;
import io.eri.app.sms.component.sms.SMSListFragment;
import io.eri.app.sms.component.sms.SMSListFragment_MembersInjector;
import io.eri.app.sms.component.webhook.WebhookActivity;
import io.eri.app.sms.dagger.module.FragmentModule;
import io.eri.app.sms.dagger.module.FragmentModule_ProvideFragment$app_releaseFactory;
import io.eri.app.sms.dagger.support.activity.BaseCompatActivity_MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DaggerFragmentComponent implements FragmentComponent {
  /**
   * Parent that every accessor and injection helper reads through. The constructor sets it via
   * initialize() before any other method can run, so it is never null once an instance exists.
   */
  private ActivityComponent activityComponent;

  /**
   * Memoizing provider: the first get() calls the FragmentModule provide method, and every later
   * call returns that same Fragment for the life of this component.
   */
  private Provider<Fragment> provideFragment$app_releaseProvider;

  /**
   * Private, so instances come only from Builder.build(), which has already checked that both
   * inputs are non-null.
   */
  private DaggerFragmentComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new ApplicationPreferences around whatever SharedPreferences the parent returns, on
   * every call, so each injected target gets its own wrapper object. A null from the parent throws
   * before the constructor runs.
   */
  private ApplicationPreferences getApplicationPreferences() {
    return new ApplicationPreferences(Preconditions.checkNotNull(
        activityComponent.applicationSharedPreferences(),
        "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Creates a new ContentController on each call from the parent's Context and AppApi. The null
   * checks run in argument order, so a null Context is reported before appApi() is even called.
   */
  private ContentController getContentController() {
    return new ContentController(Preconditions.checkNotNull(
        activityComponent.applicationContext(),
        "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(
        activityComponent.appApi(),
        "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Only the fragment provider is prepared here; everything else is looked up from the parent each
   * time it is asked for.
   */
  private void initialize(final Builder builder) {
    this.activityComponent = builder.activityComponent;

    // DoubleCheck makes the first fragment() call invoke the module and caches the result, so
    // repeat calls get the same Fragment.
    this.provideFragment$app_releaseProvider =
        DoubleCheck.provider(FragmentModule_ProvideFragment$app_releaseFactory
            .create(builder.fragmentModule));
  }

  @Override
  public Context applicationContext() {
    // Pass-through: the parent answers, and a null answer becomes a NullPointerException with the
    // message below instead of reaching callers. Every accessor below follows this same pattern.
    return Preconditions.checkNotNull(
        activityComponent.applicationContext(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Application application() {
    return Preconditions.checkNotNull(
        activityComponent.application(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public void inject(App app) {
    // injectApp sets the bootstrapper first and the preferences second.
    injectApp(app);
  }

  @Override
  public Bootstrapper bootstrapper() {
    return Preconditions.checkNotNull(
        activityComponent.bootstrapper(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public SharedPreferences applicationSharedPreferences() {
    return Preconditions.checkNotNull(
        activityComponent.applicationSharedPreferences(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public TypefaceUtils typefaceUtils() {
    return Preconditions.checkNotNull(
        activityComponent.typefaceUtils(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Gson gson() {
    return Preconditions.checkNotNull(
        activityComponent.gson(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Retrofit retrofitClient() {
    return Preconditions.checkNotNull(
        activityComponent.retrofitClient(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Utils utils() {
    return Preconditions.checkNotNull(
        activityComponent.utils(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AppApi appApi() {
    return Preconditions.checkNotNull(
        activityComponent.appApi(),
        "Cannot return null from a non-@Nullable component method");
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

  @Override
  public Fragment fragment() {
    // Returns the cached Fragment after the first call; see the provider field.
    return provideFragment$app_releaseProvider.get();
  }

  @Override
  public void inject(ContentFragment contentFragment) {
    injectContentFragment(contentFragment);
  }

  @Override
  public void inject(HomeFragment homeFragment) {
    injectHomeFragment(homeFragment);
  }

  @Override
  public void inject(FilterListFragment filterListFragment) {
    injectFilterListFragment(filterListFragment);
  }

  @Override
  public void inject(ActionListFragment actionListFragment) {
    injectActionListFragment(actionListFragment);
  }

  @Override
  public void inject(QueueListFragment queueListFragment) {
    injectQueueListFragment(queueListFragment);
  }

  @Override
  public void inject(SMSListFragment smsListFragment) {
    injectSMSListFragment(smsListFragment);
  }

  /**
   * No members are set on this fragment; the call returns at once.
   */
  @Override
  public void inject(SettingsFragment settingsFragment) {}

  /**
   * Sets the Bootstrapper and then a new ApplicationPreferences on the App, and returns the same
   * instance it was given.
   */
  private App injectApp(App instance) {
    App_MembersInjector.injectBootstrapper(
        instance, 
        Preconditions.checkNotNull(
            activityComponent.bootstrapper(),
            "Cannot return null from a non-@Nullable component method"));
    App_MembersInjector.injectPreferences(
        instance, 
        getApplicationPreferences());
    return instance;
  }

  /**
   * Each activity helper sets the same three BaseCompatActivity members in the same order: AppApi,
   * then a new ApplicationPreferences, then Utils. If a parent lookup returns null, the exception
   * leaves the earlier members set and the later ones unset.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    BaseCompatActivity_MembersInjector.injectAppApi(
        instance, 
        Preconditions.checkNotNull(
            activityComponent.appApi(),
            "Cannot return null from a non-@Nullable component method"));
    BaseCompatActivity_MembersInjector.injectPreferences(
        instance, 
        getApplicationPreferences());
    BaseCompatActivity_MembersInjector.injectUtils(
        instance, 
        Preconditions.checkNotNull(
            activityComponent.utils(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Same three members and same order as injectMainActivity, through the shared BaseCompatActivity
   * injector.
   */
  private FilterActivity injectFilterActivity(FilterActivity instance) {
    BaseCompatActivity_MembersInjector.injectAppApi(
        instance, 
        Preconditions.checkNotNull(
            activityComponent.appApi(),
            "Cannot return null from a non-@Nullable component method"));
    BaseCompatActivity_MembersInjector.injectPreferences(
        instance, 
        getApplicationPreferences());
    BaseCompatActivity_MembersInjector.injectUtils(
        instance, 
        Preconditions.checkNotNull(
            activityComponent.utils(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private WebhookActivity injectWebhookActivity(WebhookActivity instance) {
    BaseCompatActivity_MembersInjector.injectAppApi(
        instance, 
        Preconditions.checkNotNull(
            activityComponent.appApi(),
            "Cannot return null from a non-@Nullable component method"));
    BaseCompatActivity_MembersInjector.injectPreferences(
        instance, 
        getApplicationPreferences());
    BaseCompatActivity_MembersInjector.injectUtils(
        instance, 
        Preconditions.checkNotNull(
            activityComponent.utils(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private PhoneCallActivity injectPhoneCallActivity(PhoneCallActivity instance) {
    BaseCompatActivity_MembersInjector.injectAppApi(
        instance, 
        Preconditions.checkNotNull(
            activityComponent.appApi(),
            "Cannot return null from a non-@Nullable component method"));
    BaseCompatActivity_MembersInjector.injectPreferences(
        instance, 
        getApplicationPreferences());
    BaseCompatActivity_MembersInjector.injectUtils(
        instance, 
        Preconditions.checkNotNull(
            activityComponent.utils(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private SMSActivity injectSMSActivity(SMSActivity instance) {
    BaseCompatActivity_MembersInjector.injectAppApi(
        instance, 
        Preconditions.checkNotNull(
            activityComponent.appApi(),
            "Cannot return null from a non-@Nullable component method"));
    BaseCompatActivity_MembersInjector.injectPreferences(
        instance, 
        getApplicationPreferences());
    BaseCompatActivity_MembersInjector.injectUtils(
        instance, 
        Preconditions.checkNotNull(
            activityComponent.utils(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * ContentFragment receives only a ContentController, built new for each injection, so two
   * injected fragments never share one controller.
   */
  private ContentFragment injectContentFragment(ContentFragment instance) {
    ContentFragment_MembersInjector.injectContentController(
        instance, 
        getContentController());
    return instance;
  }

  /**
   * This helper and each list-fragment helper below set only a new ApplicationPreferences.
   */
  private HomeFragment injectHomeFragment(HomeFragment instance) {
    HomeFragment_MembersInjector.injectPreferences(
        instance, 
        getApplicationPreferences());
    return instance;
  }

  private FilterListFragment injectFilterListFragment(FilterListFragment instance) {
    FilterListFragment_MembersInjector.injectPreferences(
        instance, 
        getApplicationPreferences());
    return instance;
  }

  private ActionListFragment injectActionListFragment(ActionListFragment instance) {
    ActionListFragment_MembersInjector.injectPreferences(
        instance, 
        getApplicationPreferences());
    return instance;
  }

  private QueueListFragment injectQueueListFragment(QueueListFragment instance) {
    QueueListFragment_MembersInjector.injectPreferences(
        instance, 
        getApplicationPreferences());
    return instance;
  }

  private SMSListFragment injectSMSListFragment(SMSListFragment instance) {
    SMSListFragment_MembersInjector.injectPreferences(
        instance, 
        getApplicationPreferences());
    return instance;
  }

  /**
   * Collects the two required inputs. The setters may be called in any order and repeated; the
   * last value wins.
   */
  public static final class Builder {
    private FragmentModule fragmentModule;

    private ActivityComponent activityComponent;

    private Builder() {}

    /**
     * fragmentModule is checked before activityComponent, so when both are missing the error names
     * FragmentModule.
     */
    public FragmentComponent build() {
      if (fragmentModule == null) {
        throw new IllegalStateException(FragmentModule.class.getCanonicalName()
            + " must be set");
      }
      if (activityComponent == null) {
        throw new IllegalStateException(ActivityComponent.class.getCanonicalName()
            + " must be set");
      }
      return new DaggerFragmentComponent(this);
    }

    public Builder fragmentModule(FragmentModule fragmentModule) {
      // A null argument fails here with NullPointerException rather than at build(). As a result,
      // build() raises IllegalStateException only for a setter that was never called.
      this.fragmentModule = Preconditions.checkNotNull(fragmentModule);
      return this;
    }

    public Builder activityComponent(ActivityComponent activityComponent) {
      this.activityComponent = Preconditions.checkNotNull(activityComponent);
      return this;
    }
  }
}

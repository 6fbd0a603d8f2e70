/*
 * Builds and owns the application-wide object graph: context, App, Application, Bootstrapper,
 * SharedPreferences, Gson, base URL, Retrofit, Utils and AppApi. initialize() connects provider
 * objects in dependency order, so nothing is created until a get() call reaches it. Most providers
 * are wrapped in DoubleCheck, which creates the value on first get() and returns that same object
 * afterwards. The factories that are not wrapped create a new object on each request. The public
 * methods expose these objects to callers, and injectApp uses them to fill the fields of an App.
 */
package io.eri.app.sms.dagger.component;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.eri.app.sms.App;
import io.eri.app.sms.App_MembersInjector;
import io.eri.app.sms.ApplicationPreferences;
import io.eri.app.sms.ApplicationPreferences_Factory;
import io.eri.app.sms.api.AppApi;
import io.eri.app.sms.api.NetworkModule;
import io.eri.app.sms.api.NetworkModule_ProvideAppApi$app_releaseFactory;
import io.eri.app.sms.api.NetworkModule_ProvideBaseUrl$app_releaseFactory;
import io.eri.app.sms.api.NetworkModule_ProvideGson$app_releaseFactory;
import io.eri.app.sms.api.NetworkModule_ProvideRetrofitClient$app_releaseFactory;
import io.eri.app.sms.bootstrap.BootstrapModule;
import io.eri.app.sms.bootstrap.BootstrapModule_ProvideBootstrapper$app_releaseFactory;
import io.eri.app.sms.bootstrap.Bootstrapper;
import io.eri.app.sms.bootstrap.BootstrapperImpl_Factory;
import io.eri.app.sms.common.TypefaceUtils;
import io.eri.app.sms.common.TypefaceUtils_Factory;
import io.eri.app.sms.common.Utils;
import io.eri.app.sms.dagger.module.AppModule;
import io.eri.app.sms.dagger.module.AppModule_ProvideApplication$app_releaseFactory;
import io.eri.app.sms.dagger.module.AppModule_ProvideApplicationSharedPreferencesFactory;
import io.eri.app.sms.dagger.module.AppModule_ProvideContext$app_releaseFactory;
import io.eri.app.sms.dagger.module.AppModule_ProvideJiraApp$app_releaseFactory;
import io.eri.app.sms.dagger.module.AppModule_ProvideUtils$app_releaseFactory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
  /**
   * This field and typefaceUtilsProvider and bootstrapperImplProvider are unscoped factories, not
   * DoubleCheck providers; each other provider field caches one instance per component.
   */
  private ApplicationPreferences_Factory applicationPreferencesProvider;

  private Provider<Context> provideContext$app_releaseProvider;

  private Provider<App> provideJiraApp$app_releaseProvider;

  private Provider<Application> provideApplication$app_releaseProvider;

  private BootstrapperImpl_Factory bootstrapperImplProvider;

  private Provider<Bootstrapper> provideBootstrapper$app_releaseProvider;

  private Provider<SharedPreferences> provideApplicationSharedPreferencesProvider;

  private TypefaceUtils_Factory typefaceUtilsProvider;

  private Provider<Gson> provideGson$app_releaseProvider;

  private Provider<String> provideBaseUrl$app_releaseProvider;

  private Provider<Retrofit> provideRetrofitClient$app_releaseProvider;

  private Provider<Utils> provideUtils$app_releaseProvider;

  private Provider<AppApi> provideAppApi$app_releaseProvider;

  private DaggerAppComponent(Builder builder) {
    
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The SharedPreferences come from the cached provider and are shared, but every call builds a
   * new ApplicationPreferences wrapper around them.
   */
  private ApplicationPreferences getApplicationPreferences() {
    return new ApplicationPreferences(provideApplicationSharedPreferencesProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Order matters: each provider must be assigned before a later factory receives it, since it
    // is passed by reference at creation time; moving a line above its dependency would hand that
    // factory a null provider.
    this.provideContext$app_releaseProvider = DoubleCheck.provider(AppModule_ProvideContext$app_releaseFactory.create(builder.appModule));
    this.provideJiraApp$app_releaseProvider = DoubleCheck.provider(AppModule_ProvideJiraApp$app_releaseFactory.create(builder.appModule));
    // Application depends on the App provider assigned on the line before.
    this.provideApplication$app_releaseProvider = DoubleCheck.provider(AppModule_ProvideApplication$app_releaseFactory.create(builder.appModule, provideJiraApp$app_releaseProvider));
    this.typefaceUtilsProvider = TypefaceUtils_Factory.create(provideContext$app_releaseProvider);
    this.bootstrapperImplProvider = BootstrapperImpl_Factory.create(provideContext$app_releaseProvider, typefaceUtilsProvider);
    this.provideBootstrapper$app_releaseProvider = DoubleCheck.provider(BootstrapModule_ProvideBootstrapper$app_releaseFactory.create(builder.bootstrapModule, bootstrapperImplProvider));
    // Wrapped in DoubleCheck, so the SharedPreferences object is created once from the context and
    // shared by every consumer.
    this.provideApplicationSharedPreferencesProvider = DoubleCheck.provider(AppModule_ProvideApplicationSharedPreferencesFactory.create(builder.appModule, provideContext$app_releaseProvider));
    this.provideGson$app_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideGson$app_releaseFactory.create(builder.networkModule));
    this.provideBaseUrl$app_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideBaseUrl$app_releaseFactory.create(builder.networkModule));
    // Created only after the SharedPreferences provider exists, and before Retrofit and Utils,
    // which both receive this unscoped factory.
    this.applicationPreferencesProvider = ApplicationPreferences_Factory.create(provideApplicationSharedPreferencesProvider);
    // Retrofit needs the Application, the base URL and the ApplicationPreferences factory, so all
    // three are assigned above this line.
    this.provideRetrofitClient$app_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideRetrofitClient$app_releaseFactory.create(builder.networkModule, provideApplication$app_releaseProvider, provideBaseUrl$app_releaseProvider, applicationPreferencesProvider));
    this.provideUtils$app_releaseProvider = DoubleCheck.provider(AppModule_ProvideUtils$app_releaseFactory.create(builder.appModule, applicationPreferencesProvider));
    // AppApi is built last because it depends on the cached Retrofit client.
    this.provideAppApi$app_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideAppApi$app_releaseFactory.create(builder.networkModule, provideRetrofitClient$app_releaseProvider));
  }

  @Override
  public Context applicationContext() {
    return provideContext$app_releaseProvider.get();
  }

  @Override
  public Application application() {
    return provideApplication$app_releaseProvider.get();
  }

  @Override
  public void inject(App app) {
    injectApp(app);
  }

  @Override
  public Bootstrapper bootstrapper() {
    return provideBootstrapper$app_releaseProvider.get();
  }

  @Override
  public SharedPreferences applicationSharedPreferences() {
    return provideApplicationSharedPreferencesProvider.get();
  }

  @Override
  public TypefaceUtils typefaceUtils() {
    // Builds a new TypefaceUtils on each call from the cached context, without going through
    // typefaceUtilsProvider, so callers never share an instance.
    return new TypefaceUtils(provideContext$app_releaseProvider.get());
  }

  @Override
  public Gson gson() {
    return provideGson$app_releaseProvider.get();
  }

  @Override
  public Retrofit retrofitClient() {
    return provideRetrofitClient$app_releaseProvider.get();
  }

  @Override
  public Utils utils() {
    return provideUtils$app_releaseProvider.get();
  }

  @Override
  public AppApi appApi() {
    return provideAppApi$app_releaseProvider.get();
  }

  private App injectApp(App instance) {
    // Calling get() here can trigger lazy creation of the Bootstrapper and, through it, the
    // context and TypefaceUtils.
    App_MembersInjector.injectBootstrapper(instance, provideBootstrapper$app_releaseProvider.get());
    App_MembersInjector.injectPreferences(instance, getApplicationPreferences());
    return instance;
  }

  public static final class Builder {
    private AppModule appModule;

    private BootstrapModule bootstrapModule;

    private NetworkModule networkModule;

    private Builder() {
    }

    /**
     * AppModule is mandatory and missing it throws IllegalStateException; BootstrapModule and
     * NetworkModule fall back to default instances when they were not supplied.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (bootstrapModule == null) {
        this.bootstrapModule = new BootstrapModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Null throws NullPointerException at once; a later call overwrites the module before
      // build().
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder bootstrapModule(BootstrapModule bootstrapModule) {
      // Optional: if never set, build() uses a new BootstrapModule().
      this.bootstrapModule = Preconditions.checkNotNull(bootstrapModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }
  }
}

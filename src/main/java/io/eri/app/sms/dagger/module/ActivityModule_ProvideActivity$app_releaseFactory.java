/*
 * Adapts the ActivityModule Activity provide method to the Factory interface. The factory keeps no
 * cached value: each get() calls the module again, and a null result raises NullPointerException
 * with a fixed message.
 */
package io.eri.app.sms.dagger.module;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_ProvideActivity$app_releaseFactory implements Factory<Activity> {
  private final ActivityModule module;

  public ActivityModule_ProvideActivity$app_releaseFactory(ActivityModule module) {  
    this.module = module;
  }

  @Override
  public Activity get() {  
    return Preconditions.checkNotNull(
        module.provideActivity$app_release(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActivityModule_ProvideActivity$app_releaseFactory create(ActivityModule module) {  
    return new ActivityModule_ProvideActivity$app_releaseFactory(module);
  }

  /** Proxies {@link ActivityModule#provideActivity$app_release()}. */
  public static Activity proxyProvideActivity$app_release(ActivityModule instance) {  
    // Static path for callers holding only the module; same null check as get().
    return Preconditions.checkNotNull(
        instance.provideActivity$app_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

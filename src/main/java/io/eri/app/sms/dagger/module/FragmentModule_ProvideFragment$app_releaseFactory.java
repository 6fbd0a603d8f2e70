/*
 * Turns the FragmentModule Fragment provide method into a Factory. The factory itself calls the
 * module on every get(). DaggerFragmentComponent wraps it in DoubleCheck so that component hands
 * out a single Fragment. A null from the module raises NullPointerException.
 */
package io.eri.app.sms.dagger.module;

import android.support.v4.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentModule_ProvideFragment$app_releaseFactory implements Factory<Fragment> {
  private final FragmentModule module;

  public FragmentModule_ProvideFragment$app_releaseFactory(FragmentModule module) {  
    this.module = module;
  }

  @Override
  public Fragment get() {  
    return Preconditions.checkNotNull(
        module.provideFragment$app_release(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FragmentModule_ProvideFragment$app_releaseFactory create(FragmentModule module) {  
    return new FragmentModule_ProvideFragment$app_releaseFactory(module);
  }

  /** Proxies {@link FragmentModule#provideFragment$app_release()}. */
  public static Fragment proxyProvideFragment$app_release(FragmentModule instance) {  
    // Direct call on a given module, bypassing any caching wrapper.
    return Preconditions.checkNotNull(
        instance.provideFragment$app_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

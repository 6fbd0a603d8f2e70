package io.eri.app.sms.dagger.module

import android.support.v4.app.Fragment
import dagger.Module
import dagger.Provides
import io.eri.app.sms.dagger.PerFragment

/**
 * Provides our fragments with useful data and dependencies
 */
@Module
class FragmentModule(private val fragment: Fragment) {
    /**
     * Returns the fragment passed in to the constructor, once per component instance.
     */
    @Provides @PerFragment internal fun provideFragment(): Fragment {
        return fragment
    }
}

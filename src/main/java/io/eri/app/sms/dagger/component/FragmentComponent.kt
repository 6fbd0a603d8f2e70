/*
 * Fragment-level Dagger component in the PerFragment scope. It extends ActivityComponent, so it
 * inherits every activity and application accessor, while FragmentModule supplies the fragment
 * itself. Its inject methods fill the members of the listed fragment classes.
 */
package io.eri.app.sms.dagger.component

import android.support.v4.app.Fragment
import dagger.Component
import io.eri.app.sms.component.action.ActionListFragment
import io.eri.app.sms.component.content.ContentFragment
import io.eri.app.sms.component.filter.FilterListFragment
import io.eri.app.sms.component.home.HomeFragment
import io.eri.app.sms.component.queue.QueueListFragment
import io.eri.app.sms.component.setting.SettingsFragment
import io.eri.app.sms.component.sms.SMSListFragment
import io.eri.app.sms.dagger.PerFragment
import io.eri.app.sms.dagger.module.FragmentModule

/**
 * A Fragment component
 */
@PerFragment
@Component(dependencies = arrayOf(ActivityComponent::class), modules = arrayOf(FragmentModule::class))
interface FragmentComponent : ActivityComponent {

    fun inject(fragment: ActionListFragment)

    fun inject(fragment: FilterListFragment)

    fun inject(fragment: SettingsFragment)

    fun inject(fragment: HomeFragment)

    fun inject(fragment: SMSListFragment)

    fun inject(fragment: ContentFragment)

    fun inject(fragment: QueueListFragment)

    /**
     * Returns the Fragment passed to FragmentModule, held once per component under the PerFragment
     * scope.
     */
    fun fragment(): Fragment

}

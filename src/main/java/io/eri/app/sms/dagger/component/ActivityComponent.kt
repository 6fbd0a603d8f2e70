/*
 * Dagger component for activity-scoped injection. It builds on AppComponent, both by extending it
 * and by declaring it as a dependency, and adds ActivityModule, whose bindings are cached under
 * the PerActivity scope.
 */
package io.eri.app.sms.dagger.component

import dagger.Component
import io.eri.app.sms.MainActivity
import io.eri.app.sms.component.filter.FilterActivity
import io.eri.app.sms.component.phonecall.PhoneCallActivity
import io.eri.app.sms.component.sms.SMSActivity
import io.eri.app.sms.component.webhook.WebhookActivity
import io.eri.app.sms.dagger.module.ActivityModule
import io.eri.app.sms.dagger.scope.PerActivity

/**
 * An Activity component, see [AppComponent] for parent component
 */
@Component(dependencies = arrayOf(AppComponent::class), modules = arrayOf(ActivityModule::class))
@PerActivity
interface ActivityComponent : AppComponent {

    fun inject(activity: MainActivity)

    fun inject(activity: FilterActivity)

    fun inject(activity: PhoneCallActivity)

    fun inject(activity: SMSActivity)

    fun inject(activity: WebhookActivity)
}

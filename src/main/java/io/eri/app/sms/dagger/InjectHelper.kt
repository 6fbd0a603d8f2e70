package io.eri.app.sms.dagger

import android.app.Activity
import android.content.Context
import io.eri.app.sms.App
import io.eri.app.sms.dagger.component.ActivityComponent
import io.eri.app.sms.dagger.component.AppComponent

/**
 * Use this class to get various DI components. Allows quick access for injection
 */
object InjectHelper {
    /**
     * Retrieves the activity component
     */
    fun getActivityComponent(activity: Activity): ActivityComponent =
            getComponent(ActivityComponent::class.java, activity)

    /**
     * Retrieves the application component
     */
    fun getApplicationComponent(context: Context): AppComponent =
            (context.applicationContext as App).daggerComponent

    /**
     * Retrieves the dagger component that is associated with the [Activity]
     */
    fun <C> getComponent(componentType: Class<C>, activity: Activity): C {
        // Throws ClassCastException if the activity does not implement HasComponent or its
        // component is not of the requested type.
        return componentType.cast((activity as HasComponent<*>).daggerComponent)
    }

}

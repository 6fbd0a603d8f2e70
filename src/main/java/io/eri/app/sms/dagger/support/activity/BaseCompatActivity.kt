package io.eri.app.sms.dagger.support.activity

import android.os.Bundle
import android.support.annotation.StyleRes
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import io.eri.app.sms.ApplicationPreferences
import io.eri.app.sms.R
import io.eri.app.sms.api.AppApi
import io.eri.app.sms.common.Utils
import io.eri.app.sms.dagger.ComponentLifecycle
import io.eri.app.sms.dagger.HasComponent
import io.eri.app.sms.dagger.InjectHelper
import io.eri.app.sms.dagger.component.ActivityComponent
import io.eri.app.sms.dagger.component.DaggerActivityComponent
import io.eri.app.sms.dagger.module.ActivityModule
import javax.inject.Inject

/**
 * Builds the activity's Dagger component before super.onCreate, so the injected fields are set
 * before any fragment is restored or any view is inflated.
 */
abstract class BaseCompatActivity : AppCompatActivity(), HasComponent<ActivityComponent>,
        ComponentLifecycle<ActivityComponent> {

    @Inject
    lateinit var appApi: AppApi

    @Inject
    lateinit var preferences: ApplicationPreferences

    @Inject
    lateinit var utils: Utils

    override lateinit var daggerComponent: ActivityComponent

    @StyleRes
    val defaultThemeStyleRes: Int = R.style.AppTheme

    /**
     * True from onResume until onPause.
     */
    var isActive: Boolean = false
        private set

    private var useUpAsBack = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The component has to exist before super.onCreate, because fragments restored during that
        // call attach and build their components from it.
        daggerComponent = DaggerActivityComponent.builder()
                .appComponent(InjectHelper.getApplicationComponent(this))
                .activityModule(ActivityModule(this))
                .build()
        // Subclasses inject here, for example FilterActivity. The injected fields are set before
        // super.onCreate.
        onComponentCreated(daggerComponent)
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate, once the restored state is in place.
        onPostComponentCreated()
    }

    override fun onComponentCreated(component: ActivityComponent) {
    }

    override fun onPostComponentCreated() {
    }

    override fun onResume() {
        super.onResume()
        isActive = true
    }

    override fun onPause() {
        // isActive is cleared before super.onPause, so code that runs during the pause already
        // sees the activity as inactive.
        isActive = false
        super.onPause()
    }

    /**
     * With true, the action bar's up arrow acts as the back button.
     */
    fun setUseUpAsBack(useUpAsBack: Boolean) {
        this.useUpAsBack = useUpAsBack
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow acts as back only after setUseUpAsBack(true). Otherwise the default
        // handling applies.
        if (useUpAsBack && item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the fragment in the layout's R.id.content container, in place of the one shown before.
     */
    fun replaceFragment(fragment: Fragment) {
        // commit applies the change on a later pass of the main loop. Calling it after
        // onSaveInstanceState throws.
        supportFragmentManager.beginTransaction()
                .replace(R.id.content, fragment)
                .commit()
    }
}

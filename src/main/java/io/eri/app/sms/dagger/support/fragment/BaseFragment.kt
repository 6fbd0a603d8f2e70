package io.eri.app.sms.dagger.support.fragment

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import io.eri.app.sms.dagger.ComponentLifecycle
import io.eri.app.sms.dagger.InjectHelper
import io.eri.app.sms.dagger.component.DaggerFragmentComponent
import io.eri.app.sms.dagger.component.FragmentComponent
import io.eri.app.sms.dagger.module.FragmentModule
import io.eri.app.sms.dagger.support.BaseFragmentDelegate

/**
 * Builds the fragment's Dagger component from the host activity's component when it is attached,
 * so the injected fields are set before onCreate and every later callback.
 */
abstract class BaseFragment : Fragment(), ComponentLifecycle<FragmentComponent> {

    /**
     * The delegate is not built until the first result arrives.
     */
    private val delegate by lazy { BaseFragmentDelegate(this) }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The component is built after super.onAttach, when requireActivity has a host to return.
        onComponentCreated(DaggerFragmentComponent.builder()
                .activityComponent(InjectHelper.getActivityComponent(requireActivity()))
                .fragmentModule(FragmentModule(this))
                .build())
        // The fields injected by onComponentCreated are in place when this runs.
        onPostComponentCreated()
    }

    override fun onComponentCreated(component: FragmentComponent) {
    }

    override fun onPostComponentCreated() {
    }

    /**
     * Child fragments get the result too, since the framework does not hand it on to them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        delegate.onActivityResult(requestCode, resultCode, data)
    }
}

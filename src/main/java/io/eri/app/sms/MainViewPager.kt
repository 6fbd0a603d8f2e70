package io.eri.app.sms

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/**
 * The ViewPager of the Home screen, one page per filter.
 */
class MainViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ViewPager(context, attrs)

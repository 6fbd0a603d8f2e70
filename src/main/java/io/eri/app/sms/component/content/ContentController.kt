/*
 * Keeps the resource id chosen for a ContentFragment and derives from it the fetch call, the
 * toolbar title and the body background colour.
 */
package io.eri.app.sms.component.content

import android.content.Context
import io.eri.app.sms.api.AppApi
import io.eri.app.sms.api.Responses
import io.reactivex.Single
import javax.inject.Inject
import retrofit2.Response

class ContentController @Inject constructor(
        private val context: Context,
        private var appApi: AppApi
) {

    /**
     * Set from the fragment's arguments in onViewCreated. It is null when that argument is missing
     * or is not an Int.
     */
    var resId: Int? = null

    fun getFetchContent(): Single<Response<Responses.Content>>? {
        return resId?.let {
            when(it) {
                else -> null
            }
        }
    }

    /**
     * A null resId gives an empty title through orEmpty.
     */
    fun getTitle(): String {
        return resId?.let {
            when(it) {
                else -> ""
            }
        }.orEmpty()
    }

    fun getBackgroundColor(): Int? {
        return resId?.let {
            when(it) {
                else -> null
            }
        }
    }

    companion object {
        const val OS_TYPE = "android"
    }
}

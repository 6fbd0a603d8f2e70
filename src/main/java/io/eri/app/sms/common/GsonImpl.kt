/*
 * Shared JSON helper around one pretty-printing Gson instance, created on first use. It converts
 * objects to JSON text and back.
 */
package io.eri.app.sms.common

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type
import kotlin.reflect.KClass

object GsonImpl {
    val gson: Gson by lazy {
        GsonBuilder().setPrettyPrinting().create()
    }

    fun to(src: Any): String {
        // Falls back to an empty string if toJson yields null.
        return gson.toJson(src) ?: ""
    }

    /**
     * T is inferred at the call site, while the class argument decides what Gson builds.
     */
    fun <T> from(json: String, clazz: KClass<out Any>): T? {
        return gson.fromJson(json, clazz.java as Type)
    }

    fun <T> from(json: String, typeOfT: Type): T? {
        return gson.fromJson(json, typeOfT)
    }
}

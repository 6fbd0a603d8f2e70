package io.eri.app.sms.dagger

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention

/**
 * Dagger scope annotation. Use on components and modules that have fragment-scoped lifetime.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PerFragment

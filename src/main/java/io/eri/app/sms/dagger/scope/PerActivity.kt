package io.eri.app.sms.dagger.scope

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention

/**
 * Dagger scope annotation. Use on components and modules that have activity-scoped lifetime.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PerActivity

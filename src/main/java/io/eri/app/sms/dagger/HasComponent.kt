/*
 * Exposes a Dagger component; InjectHelper casts activities to this interface to look it up.
 */
package io.eri.app.sms.dagger

interface HasComponent<out C> {
    val daggerComponent: C
}

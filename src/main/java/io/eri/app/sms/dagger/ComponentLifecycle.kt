/*
 * Receives a freshly created Dagger component, then a post-creation callback.
 */
package io.eri.app.sms.dagger

interface ComponentLifecycle<in C> {
    fun onComponentCreated(component: C)
    fun onPostComponentCreated()
}

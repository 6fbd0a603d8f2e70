/*
 * Contract for app-level work run at startup and at termination.
 */
package io.eri.app.sms.bootstrap

interface Bootstrapper {

    fun onStartup()
    fun onTerminate()
}

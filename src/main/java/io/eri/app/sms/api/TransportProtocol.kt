/*
 * Enumerates two transport choices, with Https declared first and Http second.
 */
package io.eri.app.sms.api

enum class TransportProtocol {
    Https,
    Http
}

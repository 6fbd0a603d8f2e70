/*
 * Lists the authentication schemes an AuthType value can name, with no behaviour attached.
 */
package io.eri.app.sms.api

enum class AuthType {
	BasicAuth,
	Diggest,
	OAuth,
	OAuth2
}

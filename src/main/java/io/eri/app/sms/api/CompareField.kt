/*
 * Names the two parts a Compare can test: the phone number or the message text.
 */
package io.eri.app.sms.api

enum class CompareField {
	PhoneNumber,
	MessageText
}

/*
 * Names the two ways a Compare matches: regular expression or starts-with.
 */
package io.eri.app.sms.api

enum class CompareType {
	RegEx,
	StartWith
}

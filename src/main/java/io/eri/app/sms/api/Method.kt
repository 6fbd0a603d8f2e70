package io.eri.app.sms.api

/**
 * Enumerates request methods, plus an Undefined entry, with no behaviour attached.
 */
enum class Method {
	Undefined,
	Post,
	Get,
	Put,
	Delete,
	Patch;
}

/*
 * Groups four values of independent types into one Serializable value with generated equality and
 * copy.
 */
package io.eri.app.sms.api

import java.io.Serializable

data class Quadro<A, B, C, D>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D
) : Serializable {
    /**
     * Prints only the values in order, e.g. (1, a, true, 2.0), without field names.
     */
    override fun toString(): String = "($first, $second, $third, $fourth)"

}

/*
 * Lists a match's formatted capture groups without group 0; a null match yields an empty string.
 */
package io.eri.app.sms.component.filter

internal object MatchGroupValues : Function1<MatchResult?, Any> {
  override fun invoke(result: MatchResult?): Any {
    return result?.groupValues?.asSequence()
        ?.mapIndexed(GroupValueFormatter)
        ?.drop(1)
        ?.toList()
        ?: ""
  }
}

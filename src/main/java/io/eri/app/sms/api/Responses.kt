/*
 * Nests the response shapes: upgrade information and tree-like content.
 */
package io.eri.app.sms.api

class Responses {
    /**
     * Both upgrade flags default to false, yet are nullable, so callers must handle null.
     */
    data class Version(
        val updateUrl: String? = null,
        val forceUpgrade: Boolean? = false,
        val recommendUpgrade: Boolean? = false,
        val title: String? = null,
        val description: String? = null
    )

    /**
     * Each item is itself Content, so content can nest to any depth.
     */
    data class Content(
        val headline: String? = null,
        val body: String? = null,
        val items: List<Content>? = null
    )
}

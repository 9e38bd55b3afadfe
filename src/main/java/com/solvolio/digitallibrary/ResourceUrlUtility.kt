/*
 * Derives cover-image addresses from resource ids and recognizes factbook references by their
 * prefixes. Both cover methods share one id normalization, and getFactbookPrefixes exposes the
 * same list that isFactbookReference tests.
 */
package com.solvolio.digitallibrary

import java.util.Locale

object ResourceUrlUtility {
    private val factbookPrefixes = listOf("bibms.",
        "bio.",
        "bk.#",
        "bk.\$",
        "bk.%",
        "bk.*",
        "bk.@",
        "bk.list:",
        "bk.pt:",
        "bk.tle:",
        "ct.",
        "lco.",
        "lemma.",
        "lsto.",
        "ws."
    )

    fun getCoverImageUrl(resourceId: String): String {
        // An empty id yields an empty string rather than an address.
        if (resourceId.isEmpty()) {
            return ""
        }
        return "https://images.example/" + getCoverImageResourceId(resourceId) + "/cover.jpg"
    }

    fun getCoverImageThumbnailUrl(resourceId: String): String {
        if (resourceId.isEmpty()) {
            return ""
        }
        return "https://images.example/" + getCoverImageResourceId(resourceId) + "/50x80/cover.jpg"
    }

    fun isFactbookReference(reference: String): Boolean {
        return factbookPrefixes.any { reference.startsWith(it) }
    }

    fun getFactbookPrefixes(): List<String> {
        return factbookPrefixes
    }

    /**
     * The steps run in order: all "{}" pairs are removed, colons become underscores, and the
     * result is lowercased with a fixed US locale so it does not depend on the device language.
     * For example, "LLS:ABC{}" becomes "lls_abc".
     */
    private fun getCoverImageResourceId(resourceId: String): String {
        return resourceId
            .replace("{}", "")
            .replace(":", "_")
            .lowercase(Locale.US)
    }
}

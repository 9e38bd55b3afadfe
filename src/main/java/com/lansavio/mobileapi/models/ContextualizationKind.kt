package com.lansavio.mobileapi.models

/**
 * The unit of text around each inline search hit; localizedStringId must cover every value.
 */
enum class ContextualizationKind {
    VERSE,
    PARAGRAPH,
    SENTENCE,
    ARTICLE
}

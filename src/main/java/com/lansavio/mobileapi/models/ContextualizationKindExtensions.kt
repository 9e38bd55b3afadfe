/*
 * Maps each ContextualizationKind to a display string resource, and localizedString turns that id
 * into text.
 */
package com.lansavio.mobileapi.models

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString

val ContextualizationKind.localizedString: String
    get() = getString(this.localizedStringId)

/**
 * This when has no else branch, so it must cover every ContextualizationKind, and a new kind needs
 * a mapping here.
 */
val ContextualizationKind.localizedStringId: Int
    get() = when (this) {
        ContextualizationKind.VERSE -> R.string.verse
        ContextualizationKind.PARAGRAPH -> R.string.paragraph
        ContextualizationKind.SENTENCE -> R.string.sentence
        ContextualizationKind.ARTICLE -> R.string.article
    }

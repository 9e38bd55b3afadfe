/*
 * Converts loosely formatted strings into enums for a smart media text field: its line kind, its
 * horizontal and vertical alignment, and its semantic name. It also maps a name to a localized
 * display label. Each fromString compares case-insensitively and falls back to a default for null
 * or unknown input. The container class holds no state, so callers use the companion functions
 * directly.
 */
package com.solvolio.commonlogos.visualcopy.viewpresenter

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString

class SmartMediaFieldEnums {
	enum class Kind {
		SINGLELINE, MULTILINE;
		companion object {
			/**
			 * Null or unrecognized values, for example "wrapped", yield SINGLELINE.
			 */
			fun fromString(kind: String?): Kind {
				when {
					kind.equals("singleline", true) -> return SINGLELINE
					kind.equals("multiline", true) -> return MULTILINE
					else -> return SINGLELINE
				}
			}
		}
	}

	enum class HorizontalAlignment {
		LEFT, RIGHT, CENTER, JUSTIFIED, NATURAL;
		companion object {
			/**
			 * Comparison ignores case, so "Center" matches CENTER, and anything unmatched,
			 * including null, falls back to LEFT.
			 */
			fun fromString(alignment: String?): HorizontalAlignment {
				when {
					alignment.equals("left", true) -> return LEFT
					alignment.equals("right", true) -> return RIGHT
					alignment.equals("center", true) -> return CENTER
					alignment.equals("justified", true) -> return JUSTIFIED
					alignment.equals("natural", true) -> return NATURAL
					else -> return LEFT
				}
			}
		}
	}

	enum class VerticalAlignment {
		TOP, CENTER, BOTTOM;
		companion object {
			/**
			 * The fallback here is CENTER rather than the first constant, so a missing attribute
			 * centers the text vertically.
			 */
			fun fromString(alignment: String?): VerticalAlignment {
				when {
					alignment.equals("top", true) -> return TOP
					alignment.equals("center", true) -> return CENTER
					alignment.equals("bottom", true) -> return BOTTOM
					else -> return CENTER
				}
			}
		}
	}


	enum class Name {
		ABBREVIATED_TITLE,
		AUTHOR,
		BODY_TEXT,
		CITATION,
		GLOSS,
		LEMMA,
		PASSAGE_REFERENCE,
		QUOTE,
		REFERENCE,
		TITLE,
		TRANSLITERATION;
		companion object {
			/**
			 * Keys are camel-case except "passage reference", which contains a space. Because case
			 * is ignored, "BODYTEXT" also matches. Unknown names become BODY_TEXT.
			 */
			fun fromString(name: String?): Name {
				when {
					name.equals("abbreviatedTitle", true) -> return ABBREVIATED_TITLE
					name.equals("author", true) -> return AUTHOR
					name.equals("bodyText", true) -> return BODY_TEXT
					name.equals("citation", true) -> return CITATION
					name.equals("gloss", true) -> return GLOSS
					name.equals("lemma", true) -> return LEMMA
					name.equals("passage reference", true) -> return PASSAGE_REFERENCE
					name.equals("quote", true) -> return QUOTE
					name.equals("reference", true) -> return REFERENCE
					name.equals("title", true) -> return TITLE
					name.equals("transliteration", true) -> return TRANSLITERATION
					else -> return BODY_TEXT
				}
			}

			/**
			 * ABBREVIATED_TITLE and TITLE share the title string, and PASSAGE_REFERENCE and
			 * REFERENCE share the reference string, so a label does not map back to a unique Name.
			 * The when is exhaustive over the enum, so a new constant needs a branch here.
			 */
			fun toLocale(name: Name): String {
				return when (name) {
					ABBREVIATED_TITLE -> getString(R.string.visual_copy_smart_media_field_title)
					AUTHOR -> getString(R.string.visual_copy_smart_media_field_author)
					BODY_TEXT -> getString(R.string.visual_copy_smart_media_field_bodyText)
					CITATION -> getString(R.string.visual_copy_smart_media_field_citation)
					GLOSS -> getString(R.string.visual_copy_smart_media_field_gloss)
					LEMMA -> getString(R.string.visual_copy_smart_media_field_lemma)
					PASSAGE_REFERENCE -> getString(R.string.visual_copy_smart_media_field_reference)
					QUOTE -> getString(R.string.visual_copy_smart_media_field_quote)
					REFERENCE -> getString(R.string.visual_copy_smart_media_field_reference)
					TITLE -> getString(R.string.visual_copy_smart_media_field_title)
					TRANSLITERATION -> getString(R.string.visual_copy_smart_media_field_transliteration)
				}
			}
		}
	}
}

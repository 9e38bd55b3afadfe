/*
 * Builds word-study data for a text range by parsing its rich text as XML and turning tags into
 * WordData entries with ordered properties. A word-number Reference starts a new WordData. Lemma
 * and morph References, and Runs that follow a gloss or text Field, add properties to a shared
 * buffer. That buffer is flushed into the latest word when the next word starts or the document
 * ends. The parser, the word list and the buffer are instance fields reused on every call, so
 * concurrent calls would share them.
 */
package com.solvolio.commonlogos.wordlookup.model

import android.content.Context

import com.google.common.collect.ImmutableList
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.wordlookup.viewinterface.IWordLookup
import com.solvolio.digitallibrary.ResourceTextRange
import com.solvolio.utility.android.RichText
import com.solvolio.utility.android.StandardWorkState

import java.io.ByteArrayInputStream
import java.nio.charset.Charset

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class LocalWordLookup(val context: Context) : IWordLookup {

	/**
	 * Becomes true at the first InterlinearRun tag and changes which Field values handleFieldTag
	 * treats as gloss or text.
	 */
	private var interlinear = false
	private val wordDataList = ArrayList<WordData>()
	private val wordProperties = ArrayList<WordData.WordProperty>()
	/**
	 * The one pull parser is given new input through setInput on each call.
	 */
	private val parser = XmlPullParserFactory.newInstance().newPullParser()

	// Defines the order in which the word properties shall be displayed
	private val propertyTypes = listOf("Text", "Lemma", "Gloss", "Morph")

	override fun close() {
		// no op
	}

	override fun getWordLookupData(range: ResourceTextRange?, resourceId: String): ImmutableList<WordData> {
		// A null range is treated as empty text.
		val richText: String = if (range != null) range.getRichTextContent(StandardWorkState()) else ""

		// Both buffers are cleared so that entries from a previous call don't leak into this one.
		wordDataList.clear()
		wordProperties.clear()
		parser.setInput(ByteArrayInputStream(richText.toByteArray(Charset.forName("UTF-8"))), "UTF-8")
		var event = parser.eventType
		// Remembers the kind of the last recognized Field, so the next Run's Text attribute is
		// filed as Gloss or Text. It is reset once used or when a Reference appears.
		var prevFieldValue = ""
		while(event != XmlPullParser.END_DOCUMENT) {
			when(event) {
				XmlPullParser.START_TAG -> {
					if(parser.name == "InterlinearRun") {
						interlinear = true
					}

					if(parser.name == "Reference") {
						handleReferenceTag()
						prevFieldValue = ""
					} else if(parser.name == "Field") {
						prevFieldValue = handleFieldTag()
					} else if(parser.name == "Run") {
						// Only a Run right after a recognized Field counts. For example, outside
						// interlinear text, Field "bible" then Run Text="word" adds a Text
						// property, while a second Run sees an empty prevFieldValue and is
						// ignored.
						if(prevFieldValue == "gloss") {
							for(attr in 0 until parser.attributeCount) {
								if(parser.getAttributeName(attr) == "Text") {
									val gloss = parser.getAttributeValue(attr)
									handleRunProperties(gloss, "Gloss")
									prevFieldValue = ""
								}
							}
						} else if(prevFieldValue == "text") {
							for(attr in 0 until parser.attributeCount) {
								if(parser.getAttributeName(attr) == "Text") {
									val actualText = parser.getAttributeValue(attr)
									handleRunProperties(actualText, "Text")
									prevFieldValue = ""
								}
							}
						}
					}
				}
			}
			event = parser.next()
		}

		// Properties gathered after the last word-number Reference belong to the last word and are
		// attached here. If there are no words, the gathered properties are not attached.
		if(!wordDataList.isEmpty()) {
			orderWordProperties()
			val wordData = wordDataList[wordDataList.size - 1]
			wordData.wordProperties = wordProperties.toTypedArray()
		}

		// copyOf takes a snapshot, because wordDataList is cleared on the next call.
		return ImmutableList.copyOf(wordDataList)
	}

	private fun handleWordNumberReference(reference: String) {
		// The buffered properties belong to the previous word, so they are ordered and stored on
		// it before the new word is appended. Properties buffered before any word exist are kept
		// and go to the first word.
		if(!wordProperties.isEmpty() && !wordDataList.isEmpty()) {
			orderWordProperties()
			val wordData: WordData = wordDataList.last()
			wordData.wordProperties = wordProperties.toTypedArray()
			wordProperties.clear()
		}

		val wordData = WordData()
		val wordStudyKey = WordData.WordStudyKey()
		wordStudyKey.wordNumber = reference
		wordData.wordStudyKey = wordStudyKey
		wordDataList.add(wordData)
	}

	private fun handleReferenceTag() {
		for(attr in 0 until parser.attributeCount) {
			if(parser.getAttributeName(attr) == "Reference") {
				val attrVal = parser.getAttributeValue(attr)

				when {
					// Substrings are tested in this order, so a value containing both "wn." and
					// "lemma." is treated as a word number.
					attrVal.contains("wn.") -> handleWordNumberReference(attrVal)
					attrVal.contains("lemma.") -> handleLemmaReference(attrVal)
					attrVal.contains("morph") -> handleMorphReference(attrVal)
				}
			}
		}
	}

	private fun handleLemmaReference(reference: String) {
		// The lemma key goes on the current word, but the Lemma property is buffered even when no
		// word exists yet.
		if(!wordDataList.isEmpty()) {
			val wordData = wordDataList.last()
			wordData.wordStudyKey.lemma = reference
		}

		val wordProperty = WordData.WordProperty()
		wordProperty.property = "Lemma"
		// The value comes from resolving the reference through the data type manager and rendering
		// it as plain text in the current locale, then wrapping that text in rich-text paragraphs.
		wordProperty.value = RichText.fromPlainTextToRichTextParagraphs(
			LogosServices.getDataTypeManager(context).tryLoadReference(reference)
			.renderCurrentLocalePlainText())
		wordProperties.add(wordProperty)
	}

	private fun handleMorphReference(reference: String) {
		val wordProperty = WordData.WordProperty()
		wordProperty.property = "Morph"
		wordProperty.value = RichText.fromPlainTextToRichTextParagraphs(
			LogosServices.getDataTypeManager(context).tryLoadReference(reference)
			.renderCurrentLocalePlainText())
		wordProperties.add(wordProperty)
	}

	private fun handleRunProperties(propertyText: String, propertyType: String) {
		val wordProperty = WordData.WordProperty()
		wordProperty.property = propertyType
		wordProperty.value = RichText.fromPlainTextToRichTextParagraphs(propertyText)
		wordProperties.add(wordProperty)
	}

	private fun handleFieldTag(): String {
		// Only the first attribute of the Field tag is examined.
		val fieldVal = parser.getAttributeValue(0)

		// && binds tighter than ||, so any value containing "gloss" is a gloss in any mode, while
		// "bible" and "lexval;content" count as gloss only in interlinear text.
		if(fieldVal.contains("gloss")
				|| (fieldVal == "bible" || fieldVal == "lexval;content") && interlinear) {
			return "gloss"
		}

		// Outside interlinear text "bible" reaches this check and counts as text, because the
		// check above claims it only when interlinear. "form;bible" and "form;content" count as
		// text only when interlinear.
		if(fieldVal == "bible" || (fieldVal == "form;bible" || fieldVal == "form;content") && interlinear) {
			return "text"
		}

		return ""
	}

	// Keeps at most the first property of each type, in the display order
	private fun orderWordProperties() {
		val properties = ArrayList<WordData.WordProperty>()
		for(item in propertyTypes) {
			// For example, a buffer of [Gloss g1, Text t, Gloss g2, Lemma l] becomes [Text t,
			// Lemma l, Gloss g1].
			val prop = wordProperties.firstOrNull { it.property == item }
			if(prop != null) {
				properties.add(prop)
			}
		}
		wordProperties.clear()
		wordProperties.addAll(properties)
	}
}

package com.solvolio.datatypes;

/**
 * The dictionary form of a word, e.g. "lemma.lbs.el.λόγος".
 */
public interface ILemmaReference extends IDataTypeReference
{
	String getText();

	/** The language code of the lemma, e.g. "el", or "" when the reference names none. */
	String getLanguage();
}

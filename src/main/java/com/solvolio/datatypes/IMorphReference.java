package com.solvolio.datatypes;

/**
 * A morphology code of a word, e.g. "morph.el.PREP".
 */
public interface IMorphReference extends IDataTypeReference
{
	PartOfSpeech getPartOfSpeech();

	/** Parts of speech; the names are the lower-case English words. */
	enum PartOfSpeech
	{
		noun, verb, adjective, adverb, article, pronoun, preposition, conjunction, particle, interjection, unknown
	}
}

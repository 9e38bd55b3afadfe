package com.solvolio.commonlogos.wordlookup.model;

/**
 * One word of a word lookup: its text, the key for a word study, its properties (lemma, morph,
 * gloss, language...; values are rich text) and its place in the resource. The public field names
 * are the JSON keys of the word lookup service.
 */
public class WordData
{
	public String text;
	public WordStudyKey wordStudyKey;
	public WordProperty[] wordProperties;
	public int indexedOffset;
	public int indexedLength;

	public static class WordStudyKey
	{
		public String wordNumber;
		public String lemma;
		public String surfaceText;
	}

	public static class WordProperty
	{
		public String property;
		public String value;
	}
}

package com.solvolio.datatypes;

import java.util.Locale;

/**
 * "morph.&lt;...&gt;.&lt;code&gt;": the last part is a morphology code in the Robinson style ("N-NSM", "V-PAI-3S", "PREP").
 */
class MorphReference extends ReferenceBase implements IMorphReference
{
	private final String m_data;

	MorphReference(IDataType dataType, String data)
	{
		super(dataType);
		m_data = data;
	}

	private String getCode()
	{
		return m_data.substring(m_data.lastIndexOf('.') + 1);
	}

	/** Read from the part of the code before its first '-'. */
	@Override
	public PartOfSpeech getPartOfSpeech()
	{
		String code = getCode().toUpperCase(Locale.ENGLISH);
		int dash = code.indexOf('-');
		String part = dash < 0 ? code : code.substring(0, dash);
		switch (part)
		{
			case "N":
				return PartOfSpeech.noun;
			case "V":
				return PartOfSpeech.verb;
			case "A":
				return PartOfSpeech.adjective;
			case "ADV":
				return PartOfSpeech.adverb;
			case "T":
			case "ART":
				return PartOfSpeech.article;
			case "P":
			case "R":
			case "C":
			case "D":
			case "I":
			case "X":
			case "Q":
			case "F":
			case "S":
			case "K":
				return PartOfSpeech.pronoun;
			case "PREP":
				return PartOfSpeech.preposition;
			case "CONJ":
				return PartOfSpeech.conjunction;
			case "PRT":
				return PartOfSpeech.particle;
			case "INJ":
				return PartOfSpeech.interjection;
			default:
				return PartOfSpeech.unknown;
		}
	}

	@Override
	String getData()
	{
		return m_data;
	}

	@Override
	boolean isOrdered()
	{
		return false;
	}

	@Override
	public String renderCurrentLocalePlainText()
	{
		return getCode();
	}
}

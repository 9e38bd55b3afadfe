package com.solvolio.datatypes;

/**
 * "lemma.&lt;...&gt;.&lt;language&gt;.&lt;text&gt;": the last part is the lemma, the part before it its language.
 */
class LemmaReference extends ReferenceBase implements ILemmaReference
{
	private final String m_data;

	LemmaReference(IDataType dataType, String data)
	{
		super(dataType);
		m_data = data;
	}

	@Override
	public String getText()
	{
		return m_data.substring(m_data.lastIndexOf('.') + 1);
	}

	@Override
	public String getLanguage()
	{
		int textStart = m_data.lastIndexOf('.');
		return textStart < 0 ? "" : m_data.substring(m_data.lastIndexOf('.', textStart - 1) + 1, textStart);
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
		return getText();
	}
}

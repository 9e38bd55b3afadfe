package com.solvolio.datatypes;

import com.solvolio.richtext.RichTextData;

/**
 * A rich text element that links its content to a data type reference.
 */
public class RichTextReference extends RichTextData
{
	private IDataTypeReference m_reference;

	public IDataTypeReference getReference()
	{
		return m_reference;
	}

	public void setReference(IDataTypeReference reference)
	{
		m_reference = reference;
	}

	/** The element as rich text XML, e.g. &lt;Reference Reference="bible.43.3.16" IsLink="True" /&gt;. */
	@Override
	public String toString()
	{
		StringBuilder xml = new StringBuilder("<Reference");
		if (m_reference != null)
		{
			String saved = m_reference.saveToString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
			xml.append(" Reference=\"").append(saved).append('"');
		}
		if (isLink())
			xml.append(" IsLink=\"True\"");
		return xml.append(" />").toString();
	}
}

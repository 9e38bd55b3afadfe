package com.solvolio.datatypes;

/**
 * A label of a generic data type, or a range of two labels. Numeric labels are ordered by their value.
 */
class PageReference extends ReferenceBase implements IPageReference
{
	private final String m_first;
	private final String m_last;

	/** last is null for a single label. */
	PageReference(IDataType dataType, String first, String last)
	{
		super(dataType);
		m_first = first;
		m_last = last;
	}

	String getFirstLabel()
	{
		return m_first;
	}

	String getLastLabel()
	{
		return m_last != null ? m_last : m_first;
	}

	@Override
	String getData()
	{
		return m_last != null ? m_first + "-" + m_last : m_first;
	}

	@Override
	boolean isOrdered()
	{
		return isNumber(m_first) && isNumber(getLastLabel());
	}

	@Override
	long getStartKey()
	{
		return Long.parseLong(m_first);
	}

	@Override
	long getEndKey()
	{
		return Long.parseLong(getLastLabel());
	}

	@Override
	public String renderCurrentLocalePlainText()
	{
		return render(m_last != null ? "Pages " : "Page ");
	}

	@Override
	public String renderCurrentLocalePlainTextMedium()
	{
		return render(m_last != null ? "pp. " : "p. ");
	}

	@Override
	public String renderCurrentLocalePlainTextShort()
	{
		return render("");
	}

	private String render(String pagePrefix)
	{
		String labels = m_last != null ? m_first + "–" + m_last : m_first;
		return "page".equals(getDataType().getName()) ? pagePrefix + labels : labels;
	}

	private static boolean isNumber(String label)
	{
		return label.matches("\\d{1,18}");
	}
}

/*
 * Joins two BibleReference points of one data type. Its keys run from the start's start key to the
 * end's end key, and book, chapter and verse are reported from the start. Navigation steps outside
 * the range, and rendering passes both points to BibleDataTypeFormatInfo to build the shared range
 * text.
 */
package com.solvolio.datatypes;

/**
 * A range of Bible references, saved as "&lt;data type&gt;.&lt;start&gt;-&lt;end&gt;", e.g. "bible.43.3.16-43.3.18".
 */
class BibleReferenceRange extends ReferenceBase implements IBibleReferenceRange
{
	private final BibleReference m_start;
	private final BibleReference m_end;

	BibleReferenceRange(IBibleDataType dataType, BibleReference start, BibleReference end)
	{
		super(dataType);
		m_start = start;
		m_end = end;
	}

	@Override
	public IDataTypeReference getStartReference()
	{
		return m_start;
	}

	@Override
	public IDataTypeReference getEndReference()
	{
		return m_end;
	}

	@Override
	public int getBook()
	{
		// Only the start is described here, so a range from Genesis to Exodus reports Genesis's
		// book number.
		return m_start.getBook();
	}

	@Override
	public String getChapter()
	{
		return m_start.getChapter();
	}

	@Override
	public String getVerse()
	{
		return m_start.getVerse();
	}

	@Override
	public IBibleDataType getBibleDataType()
	{
		return (IBibleDataType) getDataType();
	}

	@Override
	String getData()
	{
		// DataTypeBase.loadReference splits this text at the first '-' to load it again.
		return m_start.getData() + "-" + m_end.getData();
	}

	@Override
	long getStartKey()
	{
		return m_start.getStartKey();
	}

	@Override
	long getEndKey()
	{
		return m_end.getEndKey();
	}

	@Override
	public IBibleReference getBibleReferenceAtNextVerse()
	{
		// The next verse follows the end of the range, and the previous verse comes before its
		// start.
		return m_end.getBibleReferenceAtNextVerse();
	}

	@Override
	public IBibleReference getBibleReferenceAtPreviousVerse()
	{
		return m_start.getBibleReferenceAtPreviousVerse();
	}

	@Override
	public IBibleReference convertToBibleDataType(IBibleDataType dataType)
	{
		if (dataType.equals(getDataType()))
			return this;
		// The casts hold because BibleReference.convertToBibleDataType returns either the same
		// object or a new BibleReference.
		return new BibleReferenceRange(dataType, (BibleReference) m_start.convertToBibleDataType(dataType), (BibleReference) m_end.convertToBibleDataType(dataType));
	}

	@Override
	public String renderCurrentLocalePlainText()
	{
		return BibleDataTypeFormatInfo.render(m_start, m_end, BibleDataTypeFormatInfo.LONG);
	}

	@Override
	public String renderCurrentLocalePlainTextMedium()
	{
		return BibleDataTypeFormatInfo.render(m_start, m_end, BibleDataTypeFormatInfo.MEDIUM);
	}

	@Override
	public String renderCurrentLocalePlainTextShort()
	{
		return BibleDataTypeFormatInfo.render(m_start, m_end, BibleDataTypeFormatInfo.SHORT);
	}
}

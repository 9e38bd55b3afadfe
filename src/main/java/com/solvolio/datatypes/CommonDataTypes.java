package com.solvolio.datatypes;

/**
 * The data types every part of the app uses.
 */
public final class CommonDataTypes
{
	private static final CommonDataTypes s_instance = new CommonDataTypes();

	private final IBibleDataType m_bibleDataType = new BibleDataType("bible");
	private final IDayOfYearDataType m_dayOfYearDataType = new DayOfYearDataType();
	private final IDataType m_pageDataType = new GenericDataType("page");

	private CommonDataTypes()
	{
	}

	public static CommonDataTypes getInstance()
	{
		return s_instance;
	}

	/** The Bible data type "bible", whose format info parses English Bible references. */
	public IBibleDataType getBibleDataType()
	{
		return m_bibleDataType;
	}

	public IDayOfYearDataType getDayOfYearDataType()
	{
		return m_dayOfYearDataType;
	}

	/** The data type "page" of printed page numbers. */
	public IDataType getPageDataType()
	{
		return m_pageDataType;
	}
}

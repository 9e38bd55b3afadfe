package com.solvolio.datatypes;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A calendar date, "yearmonthday.&lt;year&gt;.&lt;month&gt;.&lt;day&gt;".
 */
class YearMonthDayReference extends ReferenceBase implements IYearMonthDayReference
{
	private final int m_year;
	private final int m_month;
	private final int m_day;

	private YearMonthDayReference(IDataType dataType, int year, int month, int day)
	{
		super(dataType);
		m_year = year;
		m_month = month;
		m_day = day;
	}

	/** Loads "&lt;year&gt;.&lt;month&gt;.&lt;day&gt;", or returns null when that is not a date. */
	static YearMonthDayReference tryLoad(IDataType dataType, String data)
	{
		if (!data.matches("\\d{1,4}\\.\\d{1,2}\\.\\d{1,2}"))
			return null;
		String[] parts = data.split("\\.");
		int year = Integer.parseInt(parts[0]);
		int month = Integer.parseInt(parts[1]);
		int day = Integer.parseInt(parts[2]);
		if (month < 1 || month > 12 || day < 1 || day > new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH))
			return null;
		return new YearMonthDayReference(dataType, year, month, day);
	}

	private Calendar toCalendar()
	{
		return new GregorianCalendar(m_year, m_month - 1, m_day);
	}

	@Override
	public IYearMonthDayReference tomorrow()
	{
		Calendar calendar = toCalendar();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return new YearMonthDayReference(getDataType(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	String getData()
	{
		return m_year + "." + m_month + "." + m_day;
	}

	@Override
	long getStartKey()
	{
		return m_year * 10000L + m_month * 100L + m_day;
	}

	/** The date in the long style of the current locale, e.g. "March 5, 2024". */
	@Override
	public String renderCurrentLocalePlainText()
	{
		return DateFormat.getDateInstance(DateFormat.LONG).format(toCalendar().getTime());
	}
}

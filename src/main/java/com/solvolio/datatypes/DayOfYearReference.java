package com.solvolio.datatypes;

import java.text.DateFormatSymbols;

class DayOfYearReference extends ReferenceBase implements IDayOfYearReference
{
	/** Days in each month, counting February 29. */
	private static final int[] DAYS_IN_MONTH = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	private final int m_month;
	private final Integer m_day;
	private final String m_reading;

	private DayOfYearReference(IDataType dataType, int month, Integer day, String reading)
	{
		super(dataType);
		m_month = month;
		m_day = day;
		m_reading = reading;
	}

	/** The reference, or null when the month or day does not exist, or a reading is given without a day. */
	static DayOfYearReference tryCreate(IDataType dataType, int month, Integer day, String reading)
	{
		if (month < 1 || month > 12)
			return null;
		if (day == null ? reading != null : day < 1 || day > DAYS_IN_MONTH[month - 1])
			return null;
		return new DayOfYearReference(dataType, month, day, reading != null && reading.isEmpty() ? null : reading);
	}

	@Override
	public int getMonth()
	{
		return m_month;
	}

	@Override
	public Integer getDay()
	{
		return m_day;
	}

	@Override
	public String getReading()
	{
		return m_reading;
	}

	@Override
	String getData()
	{
		String data = String.valueOf(m_month);
		if (m_day != null)
			data += "." + m_day;
		if (m_reading != null)
			data += "." + m_reading;
		return data;
	}

	@Override
	long getStartKey()
	{
		return m_month * 10000L + (m_day != null ? m_day : 1) * 100L;
	}

	@Override
	long getEndKey()
	{
		return m_month * 10000L + (m_day != null ? m_day : 31) * 100L + 99;
	}

	/** "March", "March 5" or "March 5 (morning)", with the month named in the current locale. */
	@Override
	public String renderCurrentLocalePlainText()
	{
		String text = DateFormatSymbols.getInstance().getMonths()[m_month - 1];
		if (m_day != null)
			text += " " + m_day;
		if (m_reading != null)
			text += " (" + m_reading + ")";
		return text;
	}
}

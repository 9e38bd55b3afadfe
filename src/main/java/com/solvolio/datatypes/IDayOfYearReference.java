package com.solvolio.datatypes;

/**
 * A month, a day of a month or a reading of that day, in any year, e.g. "dayofyear.3.5" for March 5.
 */
public interface IDayOfYearReference extends IDataTypeReference
{
	int getMonth();

	/** The day of the month, or null for a whole month. */
	Integer getDay();

	/** The reading of the day, or null for a whole day. */
	String getReading();
}

/*
 * Loads day-of-year points from saved data; range and day-count checks happen in
 * DayOfYearReference.tryCreate.
 */
package com.solvolio.datatypes;

/**
 * Days of any year, "dayofyear.&lt;month&gt;[.&lt;day&gt;[.&lt;reading&gt;]]", as daily devotionals are arranged.
 */
class DayOfYearDataType extends DataTypeBase implements IDayOfYearDataType
{
	DayOfYearDataType()
	{
		super("dayofyear", "Day of Year");
	}

	@Override
	public IDayOfYearReference tryCreateReference(IDayOfYearDataType dataType, int month, Integer day, String reading)
	{
		return DayOfYearReference.tryCreate(dataType, month, day, reading);
	}

	@Override
	IDataTypeReference loadPoint(String data)
	{
		// Limit 3 keeps any dots inside the reading: "3.5.a.b" gives the reading "a.b".
		String[] parts = data.split("\\.", 3);
		// One or two digits keep the parse safe from overflow.
		if (!parts[0].matches("\\d{1,2}") || (parts.length > 1 && !parts[1].matches("\\d{1,2}")))
			return null;
		Integer day = parts.length > 1 ? Integer.valueOf(parts[1]) : null;
		return DayOfYearReference.tryCreate(this, Integer.parseInt(parts[0]), day, parts.length > 2 ? parts[2] : null);
	}
}

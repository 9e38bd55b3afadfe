package com.solvolio.datatypes;

public interface IDayOfYearDataType extends IDataType
{
	/** A month, day or reading of a day, created in the given data type; null when the date does not exist. */
	IDayOfYearReference tryCreateReference(IDayOfYearDataType dataType, int month, Integer day, String reading);
}

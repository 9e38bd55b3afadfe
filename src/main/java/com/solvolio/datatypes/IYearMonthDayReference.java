package com.solvolio.datatypes;

/**
 * A calendar date, e.g. "yearmonthday.2024.3.5".
 */
public interface IYearMonthDayReference extends IDataTypeReference
{
	IYearMonthDayReference tomorrow();
}

package com.solvolio.datatypes;

/**
 * A kind of reference (Bible, page, day of year...), named by the prefix of its saved references.
 */
public interface IDataType
{
	String getName();

	String getTitle();

	/** Whether references of this data type can be parsed from text. */
	boolean canParse();

	/** The format used to parse text in the current locale, or null when this data type cannot parse. */
	IDataTypeFormatInfo getCurrentLocaleFormatInfo();

	/** A reference running from start to end, start itself when both are equal, or null when they don't make a range. */
	IDataTypeReference tryCreateReferenceRange(IDataTypeReference start, IDataTypeReference end);
}

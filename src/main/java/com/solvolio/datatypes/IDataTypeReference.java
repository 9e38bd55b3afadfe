package com.solvolio.datatypes;

public interface IDataTypeReference
{
	IDataType getDataType();

	/** The saved form, "&lt;data type name&gt;.&lt;data&gt;", which IDataTypeManager.tryLoadReference reads back. */
	String saveToString();

	String renderCurrentLocalePlainText();

	String renderCurrentLocalePlainTextMedium();

	String renderCurrentLocalePlainTextShort();

	/**
	 * Orders this reference against one of the same data type, without converting between data types. When the two
	 * can't be compared the result is null, or, with orderIncomparable, an order by their saved strings.
	 */
	Integer compareToUnconvertedDataTypeReference(IDataTypeReference other, boolean orderIncomparable);

	/** Whether the two references share any part, converting Bible references between Bible data types. */
	boolean intersectsWithConversion(IDataTypeReference other);
}

package com.solvolio.datatypes;

public interface IDataTypeFormatInfo
{
	/** The reference written in the text, or null when the text is not one. */
	IDataTypeReference parseReference(String text);
}

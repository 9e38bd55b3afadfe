package com.solvolio.datatypes;

public interface IBibleDataTypeFormatInfo extends IDataTypeFormatInfo
{
	/** The names of the book with the given canonical number (1 = Genesis), or null when there is none. */
	IBibleBookFormatInfo getBookFormatInfoForBookNumber(int bookNumber);
}

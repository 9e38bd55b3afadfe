package com.solvolio.datatypes;

public interface IBibleBookFormatInfo
{
	/** The full name of the book, e.g. "Genesis". */
	String getLongTitle();
}

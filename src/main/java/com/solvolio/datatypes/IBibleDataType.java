package com.solvolio.datatypes;

/**
 * A Bible data type. References are created in the data type passed as the first argument; null is returned when
 * the book, chapter or verse does not exist.
 */
public interface IBibleDataType extends IDataType
{
	IBibleReference tryCreateReference(IBibleDataType dataType, int book);

	IBibleReference tryCreateReference(IBibleDataType dataType, int book, int chapter);

	IBibleReference tryCreateReference(IBibleDataType dataType, int book, String chapter);

	IBibleReference tryCreateReference(IBibleDataType dataType, int book, int chapter, int verse);

	IBibleReference tryCreateReference(IBibleDataType dataType, int book, String chapter, String verse);

	/** A range from start to end, start itself when both are equal, or null when end comes before start. */
	IBibleReference tryCreateReferenceRange(IBibleReference start, IBibleReference end);
}

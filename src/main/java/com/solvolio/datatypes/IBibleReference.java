package com.solvolio.datatypes;

/**
 * A Bible book, chapter or verse; a range reports the book, chapter and verse of its start.
 */
public interface IBibleReference extends IDataTypeReference
{
	/** The canonical book number, 1 = Genesis to 66 = Revelation. */
	int getBook();

	/** The chapter, or null for a whole book. */
	String getChapter();

	/** The verse, or null for a whole book or chapter. */
	String getVerse();

	IBibleDataType getBibleDataType();

	/** The verse after the last verse this reference covers, or null at the end of the Bible. */
	IBibleReference getBibleReferenceAtNextVerse();

	/** The verse before the first verse this reference covers, or null at the start of the Bible. */
	IBibleReference getBibleReferenceAtPreviousVerse();

	/** This reference in the given Bible data type, or null when it does not exist there. */
	IBibleReference convertToBibleDataType(IBibleDataType dataType);
}

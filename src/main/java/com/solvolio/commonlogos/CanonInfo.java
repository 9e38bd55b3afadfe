package com.solvolio.commonlogos;

/**
 * The sections of the Bible canon, by canonical book number (1 Genesis ... 66 Revelation).
 */
public final class CanonInfo
{
	public enum Section
	{
		NONE,
		LAW,
		HISTORY,
		WISDOM,
		MAJOR_PROPHETS,
		MINOR_PROPHETS,
		GOSPELS,
		ACTS,
		PAULINE_EPISTLES,
		GENERAL_EPISTLES,
		APOCALYPSE
	}

	private CanonInfo()
	{
	}

	/**
	 * The section of the book, or NONE for a number outside the 66 books.
	 */
	public static Section getSection(int canonicalBookNumber)
	{
		if (canonicalBookNumber < 1 || canonicalBookNumber > 66)
			return Section.NONE;
		if (canonicalBookNumber <= 5)
			return Section.LAW;
		if (canonicalBookNumber <= 17)
			return Section.HISTORY;
		if (canonicalBookNumber <= 22)
			return Section.WISDOM;
		if (canonicalBookNumber <= 27)
			return Section.MAJOR_PROPHETS;
		if (canonicalBookNumber <= 39)
			return Section.MINOR_PROPHETS;
		if (canonicalBookNumber <= 43)
			return Section.GOSPELS;
		if (canonicalBookNumber == 44)
			return Section.ACTS;
		if (canonicalBookNumber <= 57)
			return Section.PAULINE_EPISTLES;
		if (canonicalBookNumber <= 65)
			return Section.GENERAL_EPISTLES;
		return Section.APOCALYPSE;
	}
}

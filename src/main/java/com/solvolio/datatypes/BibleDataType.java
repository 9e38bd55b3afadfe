/*
 * Creates, loads and joins Bible references of one data type. The creation methods and loadPoint
 * pass book, chapter and verse to BibleReference, where 0, null or empty means a part is absent,
 * and they return null for anything that does not exist. tryCreateReferenceRange reduces both ends
 * to single points, checks their order by key and builds a BibleReferenceRange only when the two
 * points differ.
 */
package com.solvolio.datatypes;

/**
 * A Bible data type ("bible", or "bible+&lt;versification&gt;"); all of them share the book list of BibleBook, so
 * converting between them keeps book, chapter and verse.
 */
class BibleDataType extends DataTypeBase implements IBibleDataType
{
	private final BibleDataTypeFormatInfo m_formatInfo;

	BibleDataType(String name)
	{
		super(name, "Bible");
		// One format info is built per data type; it keeps this data type to create the points and
		// ranges it parses.
		m_formatInfo = new BibleDataTypeFormatInfo(this);
	}

	@Override
	public IDataTypeFormatInfo getCurrentLocaleFormatInfo()
	{
		return m_formatInfo;
	}

	@Override
	IDataTypeReference loadPoint(String data)
	{
		// Receives only one side of a range, because DataTypeBase.loadReference splits saved data
		// at '-' before calling this.
		return BibleReference.tryLoad(this, data);
	}

	@Override
	public IBibleReference tryCreateReference(IBibleDataType dataType, int book)
	{
		// Chapter and verse 0 make a whole-book reference.
		return BibleReference.tryCreate(dataType, book, 0, 0);
	}

	@Override
	public IBibleReference tryCreateReference(IBibleDataType dataType, int book, int chapter)
	{
		// A chapter below 1 is rejected here, because 0 would otherwise be read as "no chapter"
		// and yield the whole book.
		return chapter > 0 ? BibleReference.tryCreate(dataType, book, chapter, 0) : null;
	}

	@Override
	public IBibleReference tryCreateReference(IBibleDataType dataType, int book, String chapter)
	{
		return BibleReference.tryCreate(dataType, book, chapter, null);
	}

	@Override
	public IBibleReference tryCreateReference(IBibleDataType dataType, int book, int chapter, int verse)
	{
		// Same guard, so 0 cannot turn a verse reference into a chapter or book reference.
		return chapter > 0 && verse > 0 ? BibleReference.tryCreate(dataType, book, chapter, verse) : null;
	}

	@Override
	public IBibleReference tryCreateReference(IBibleDataType dataType, int book, String chapter, String verse)
	{
		// Null or empty text means absent; text that is not a number gives null.
		return BibleReference.tryCreate(dataType, book, chapter, verse);
	}

	@Override
	public IBibleReference tryCreateReferenceRange(IBibleReference start, IBibleReference end)
	{
		if (start == null || end == null)
			return null;
		if (start.equals(end))
			return start;

		// The range takes the start's data type, and the end is converted to it so that both keys
		// are compared within one data type.
		IBibleDataType dataType = start.getBibleDataType();
		// A range given as an end contributes its outer edge: start "Gen 1-2" and end "Gen 5"
		// yield Gen 1 to Gen 5.
		BibleReference first = toPoint(start, true);
		BibleReference last = toPoint(end.convertToBibleDataType(dataType), false);
		// Both keys must be in order: a whole chapter followed by one of its own verses passes the
		// start-key test but fails the end-key test.
		if (first == null || last == null || first.getStartKey() > last.getStartKey() || first.getEndKey() > last.getEndKey())
			return null;
		// A one-chapter book and its chapter 1 cover the same keys, so this returns the start
		// point instead of a range.
		if (first.getStartKey() == last.getStartKey() && first.getEndKey() == last.getEndKey())
			return first;
		return new BibleReferenceRange(dataType, first, last);
	}

	@Override
	public IDataTypeReference tryCreateReferenceRange(IDataTypeReference start, IDataTypeReference end)
	{
		// Non-Bible references give null and never reach the generic range of DataTypeBase.
		return start instanceof IBibleReference && end instanceof IBibleReference ? tryCreateReferenceRange((IBibleReference) start, (IBibleReference) end) : null;
	}

	/** The reference itself, or the start or end of a range. */
	private static BibleReference toPoint(IBibleReference reference, boolean isStart)
	{
		if (reference instanceof IBibleReferenceRange)
			reference = (IBibleReference) (isStart ? ((IBibleReferenceRange) reference).getStartReference() : ((IBibleReferenceRange) reference).getEndReference());
		return reference instanceof BibleReference ? (BibleReference) reference : null;
	}
}

/*
 * Pairs two points that DataTypeBase.tryCreateReferenceRange has already checked for data type and
 * order. Its keys span from the start's start key to the end's end key. Its data joins the two
 * points with '-' so that loadReference can split them again, and its text joins them with an en
 * dash.
 */
package com.solvolio.datatypes;

/**
 * A range between two ordered references of a dated data type, e.g. "dayofyear.3.5-3.7".
 */
class DataTypeReferenceRange extends ReferenceBase implements IDataTypeReferenceRange
{
	private final ReferenceBase m_start;
	private final ReferenceBase m_end;

	DataTypeReferenceRange(IDataType dataType, ReferenceBase start, ReferenceBase end)
	{
		super(dataType);
		m_start = start;
		m_end = end;
	}

	@Override
	public IDataTypeReference getStartReference()
	{
		return m_start;
	}

	@Override
	public IDataTypeReference getEndReference()
	{
		return m_end;
	}

	@Override
	String getData()
	{
		return m_start.getData() + "-" + m_end.getData();
	}

	@Override
	long getStartKey()
	{
		return m_start.getStartKey();
	}

	@Override
	long getEndKey()
	{
		return m_end.getEndKey();
	}

	@Override
	public String renderCurrentLocalePlainText()
	{
		return m_start.renderCurrentLocalePlainText() + " – " + m_end.renderCurrentLocalePlainText();
	}
}

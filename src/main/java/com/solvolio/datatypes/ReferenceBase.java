package com.solvolio.datatypes;

/**
 * Shared behaviour of the references. An ordered reference covers the positions from its start key to its end key
 * within its data type; comparing and intersecting use those keys.
 */
abstract class ReferenceBase implements IDataTypeReference
{
	private final IDataType m_dataType;

	ReferenceBase(IDataType dataType)
	{
		m_dataType = dataType;
	}

	@Override
	public IDataType getDataType()
	{
		return m_dataType;
	}

	/** The saved form without the data type name. */
	abstract String getData();

	/** Whether the references of this data type have an order, and so keys. */
	boolean isOrdered()
	{
		return true;
	}

	long getStartKey()
	{
		return 0;
	}

	long getEndKey()
	{
		return getStartKey();
	}

	@Override
	public String saveToString()
	{
		return m_dataType.getName() + "." + getData();
	}

	@Override
	public String renderCurrentLocalePlainTextMedium()
	{
		return renderCurrentLocalePlainText();
	}

	@Override
	public String renderCurrentLocalePlainTextShort()
	{
		return renderCurrentLocalePlainTextMedium();
	}

	@Override
	public Integer compareToUnconvertedDataTypeReference(IDataTypeReference other, boolean orderIncomparable)
	{
		if (other instanceof ReferenceBase && m_dataType.equals(other.getDataType()))
		{
			ReferenceBase otherBase = (ReferenceBase) other;
			if (isOrdered() && otherBase.isOrdered())
			{
				int result = Long.compare(getStartKey(), otherBase.getStartKey());
				return result != 0 ? result : Long.compare(getEndKey(), otherBase.getEndKey());
			}
			return saveToString().compareTo(other.saveToString());
		}

		if (!orderIncomparable)
			return null;
		return other == null ? 1 : saveToString().compareTo(other.saveToString());
	}

	@Override
	public boolean intersectsWithConversion(IDataTypeReference other)
	{
		if (this instanceof IBibleReference && other instanceof IBibleReference)
			other = ((IBibleReference) other).convertToBibleDataType(((IBibleReference) this).getBibleDataType());
		if (!(other instanceof ReferenceBase) || !m_dataType.equals(other.getDataType()))
			return false;

		ReferenceBase otherBase = (ReferenceBase) other;
		if (!isOrdered() || !otherBase.isOrdered())
			return equals(other);
		return getStartKey() <= otherBase.getEndKey() && otherBase.getStartKey() <= getEndKey();
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof IDataTypeReference && saveToString().equals(((IDataTypeReference) other).saveToString());
	}

	@Override
	public int hashCode()
	{
		return saveToString().hashCode();
	}

	@Override
	public String toString()
	{
		return saveToString();
	}
}

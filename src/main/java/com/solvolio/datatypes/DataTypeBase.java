package com.solvolio.datatypes;

/**
 * Shared behaviour of the data types: naming, loading saved data and building ranges of ordered references.
 */
abstract class DataTypeBase implements IDataType
{
	private final String m_name;
	private final String m_title;

	DataTypeBase(String name, String title)
	{
		m_name = name;
		m_title = title;
	}

	@Override
	public String getName()
	{
		return m_name;
	}

	@Override
	public String getTitle()
	{
		return m_title;
	}

	@Override
	public boolean canParse()
	{
		return getCurrentLocaleFormatInfo() != null;
	}

	@Override
	public IDataTypeFormatInfo getCurrentLocaleFormatInfo()
	{
		return null;
	}

	@Override
	public IDataTypeReference tryCreateReferenceRange(IDataTypeReference start, IDataTypeReference end)
	{
		if (!(start instanceof ReferenceBase) || !(end instanceof ReferenceBase) || !equals(start.getDataType()) || !equals(end.getDataType()))
			return null;
		ReferenceBase startBase = (ReferenceBase) start;
		ReferenceBase endBase = (ReferenceBase) end;
		if (start.equals(end))
			return start;
		if (!startBase.isOrdered() || !endBase.isOrdered() || startBase.getStartKey() > endBase.getStartKey() || startBase.getEndKey() > endBase.getEndKey())
			return null;
		return new DataTypeReferenceRange(this, startBase, endBase);
	}

	/**
	 * Loads the data of a saved reference (the part after "&lt;name&gt;."). "A-B" is a range. When B read by itself does
	 * not end a range from A, and has fewer dot-separated parts than A, it takes A's leading parts: "43.3.16-18" ends at "43.3.18".
	 */
	IDataTypeReference loadReference(String data)
	{
		int dash = data.indexOf('-');
		if (dash <= 0)
			return loadPoint(data);

		String startData = data.substring(0, dash);
		String endData = data.substring(dash + 1);
		IDataTypeReference start = loadPoint(startData);
		if (start == null)
			return null;
		IDataTypeReference end = loadPoint(endData);
		IDataTypeReference range = end != null ? tryCreateReferenceRange(start, end) : null;
		String[] startParts = startData.split("\\.", -1);
		int missingParts = startParts.length - endData.split("\\.", -1).length;
		if (range != null || missingParts <= 0)
			return range;

		StringBuilder completedEnd = new StringBuilder();
		for (int i = 0; i < missingParts; i++)
			completedEnd.append(startParts[i]).append('.');
		end = loadPoint(completedEnd.append(endData).toString());
		return end != null ? tryCreateReferenceRange(start, end) : null;
	}

	/** Loads the data of a single (not range) reference, or returns null when it is not valid. */
	abstract IDataTypeReference loadPoint(String data);

	@Override
	public boolean equals(Object other)
	{
		return other instanceof DataTypeBase && ((DataTypeBase) other).m_name.equals(m_name);
	}

	@Override
	public int hashCode()
	{
		return m_name.hashCode();
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}

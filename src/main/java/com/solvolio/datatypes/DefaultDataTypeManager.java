package com.solvolio.datatypes;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data types known to the app and the loading of saved references, for an IDataTypeManager to use.
 * "bible" and "bible+..." are Bible data types, "dayofyear" and "yearmonthday" dates, names starting with "lemma"
 * or "morph" word data, and every other name a generic data type of plain labels such as "page".
 */
public class DefaultDataTypeManager implements IDataTypeManager
{
	private final Map<String, IDataType> m_dataTypes = new ConcurrentHashMap<>();

	public DefaultDataTypeManager()
	{
		CommonDataTypes common = CommonDataTypes.getInstance();
		for (IDataType dataType : new IDataType[] { common.getBibleDataType(), common.getDayOfYearDataType(), common.getPageDataType() })
			m_dataTypes.put(dataType.getName(), dataType);
	}

	@Override
	public IDataTypeReference tryLoadReference(String reference)
	{
		int dot = reference != null ? reference.indexOf('.') : -1;
		if (dot <= 0 || dot == reference.length() - 1)
			return null;
		return ((DataTypeBase) getDataType(reference.substring(0, dot))).loadReference(reference.substring(dot + 1));
	}

	@Override
	public IDataType getDataType(String name)
	{
		IDataType dataType = m_dataTypes.get(name);
		if (dataType == null)
		{
			dataType = createDataType(name);
			m_dataTypes.put(name, dataType);
		}
		return dataType;
	}

	@Override
	public boolean hasGenericDataType(List<String> dataTypeNames)
	{
		for (String name : dataTypeNames)
			if (getDataType(name) instanceof GenericDataType)
				return true;
		return false;
	}

	/** Bible data types are the versified ones here. */
	@Override
	public boolean hasVersifiedDataType(List<String> dataTypeNames)
	{
		return hasBibleDataType(dataTypeNames);
	}

	@Override
	public boolean hasBibleDataType(List<String> dataTypeNames)
	{
		for (String name : dataTypeNames)
			if (getDataType(name) instanceof IBibleDataType)
				return true;
		return false;
	}

	private static IDataType createDataType(String name)
	{
		if (name.startsWith("bible+"))
			return new BibleDataType(name);
		if (name.equals("yearmonthday"))
		{
			return new DataTypeBase(name, "Date")
			{
				@Override
				IDataTypeReference loadPoint(String data)
				{
					return YearMonthDayReference.tryLoad(this, data);
				}
			};
		}
		if (name.startsWith("lemma"))
		{
			return new DataTypeBase(name, "Lemma")
			{
				@Override
				IDataTypeReference loadReference(String data)
				{
					return loadPoint(data);
				}

				@Override
				IDataTypeReference loadPoint(String data)
				{
					return new LemmaReference(this, data);
				}
			};
		}
		if (name.startsWith("morph"))
		{
			return new DataTypeBase(name, "Morphology")
			{
				@Override
				IDataTypeReference loadReference(String data)
				{
					return loadPoint(data);
				}

				@Override
				IDataTypeReference loadPoint(String data)
				{
					return new MorphReference(this, data);
				}
			};
		}
		return new GenericDataType(name);
	}
}

package com.solvolio.datatypes;

/**
 * A data type whose references are plain labels, such as page numbers ("page.12", "page.12-15").
 */
class GenericDataType extends DataTypeBase
{
	GenericDataType(String name)
	{
		super(name, name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1));
	}

	@Override
	IDataTypeReference loadPoint(String data)
	{
		return data.isEmpty() ? null : new PageReference(this, data, null);
	}

	@Override
	public IDataTypeReference tryCreateReferenceRange(IDataTypeReference start, IDataTypeReference end)
	{
		if (!(start instanceof PageReference) || !(end instanceof PageReference) || !equals(start.getDataType()) || !equals(end.getDataType()))
			return null;
		PageReference first = (PageReference) start;
		PageReference last = (PageReference) end;
		if (first.equals(last))
			return first;
		if (first.isOrdered() && last.isOrdered() && first.getStartKey() > last.getEndKey())
			return null;
		return new PageReference(this, first.getFirstLabel(), last.getLastLabel());
	}
}

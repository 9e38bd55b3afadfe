package com.solvolio.datatypes;

public interface IDataTypeReferenceRange extends IDataTypeReference
{
	IDataTypeReference getStartReference();

	IDataTypeReference getEndReference();
}

package com.solvolio.datatypes;

public interface IBibleReferenceRange extends IBibleReference, IDataTypeReferenceRange
{
}

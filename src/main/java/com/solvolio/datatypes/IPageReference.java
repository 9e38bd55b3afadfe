package com.solvolio.datatypes;

/**
 * A reference of a generic data type: a page number or another plain label, e.g. "page.12".
 */
public interface IPageReference extends IDataTypeReference
{
}

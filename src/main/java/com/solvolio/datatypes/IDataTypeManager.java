package com.solvolio.datatypes;

import java.util.List;

/**
 * Finds data types by name and loads saved references ("&lt;data type name&gt;.&lt;data&gt;", e.g. "bible.43.3.16").
 */
public interface IDataTypeManager
{
	/** The reference saved as the given string, or null when it is null or cannot be loaded. */
	IDataTypeReference tryLoadReference(String reference);

	IDataType getDataType(String name);

	/** Whether any of the named data types is a generic one (page numbers and other plain labels). */
	boolean hasGenericDataType(List<String> dataTypeNames);

	boolean hasVersifiedDataType(List<String> dataTypeNames);

	boolean hasBibleDataType(List<String> dataTypeNames);
}

package com.solvolio.digitallibrary;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The fields to read for catalog records; fields left out stay null (or empty) in the ResourceInfo.
 */
public final class ResourceFieldSet
{
	public static final ResourceFieldSet ALL_FIELDS = new ResourceFieldSet(ResourceField.values());
	public static final ResourceFieldSet RESOURCE_ID = new ResourceFieldSet(ResourceField.RESOURCE_ID);

	private final Set<ResourceField> m_fields;

	public ResourceFieldSet(ResourceField... fields)
	{
		EnumSet<ResourceField> set = EnumSet.noneOf(ResourceField.class);
		Collections.addAll(set, fields);
		m_fields = Collections.unmodifiableSet(set);
	}

	public boolean contains(ResourceField field)
	{
		return m_fields.contains(field);
	}

	public Set<ResourceField> getFields()
	{
		return m_fields;
	}
}

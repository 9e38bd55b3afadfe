/*
 * Keeps one record read ahead: the constructor and each next call run advance, which moves the
 * cursor until createResourceInfoFromRecord gives a non-null info, so hasNext only checks that
 * look-ahead. After close, the already read record can still be returned, and the following
 * advance finds the cursor closed and ends the iteration.
 */
package com.solvolio.digitallibrary;

import android.database.Cursor;

import java.io.Closeable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the records of a catalog cursor as resource infos; close releases the cursor (a null cursor has no records).
 */
public final class ResourceInfoIterator implements Iterator<IResourceInfo>, Closeable
{
	private final Cursor m_cursor;
	private final ResourceFieldSet m_fields;
	private ResourceInfo m_next;

	public ResourceInfoIterator(Cursor cursor, ResourceFieldSet fields)
	{
		m_cursor = cursor;
		m_fields = fields;
		advance();
	}

	@Override
	public boolean hasNext()
	{
		return m_next != null;
	}

	@Override
	public IResourceInfo next()
	{
		if (m_next == null)
			throw new NoSuchElementException();
		ResourceInfo info = m_next;
		advance();
		return info;
	}

	@Override
	public void close()
	{
		// The isClosed check lets close be called more than once.
		if (m_cursor != null && !m_cursor.isClosed())
			m_cursor.close();
	}

	private void advance()
	{
		m_next = null;
		if (m_cursor == null || m_cursor.isClosed())
			return;
		// Rows giving a null info are skipped: three rows with a null middle one yield two infos.
		while (m_next == null && m_cursor.moveToNext())
			m_next = LibraryCatalog.createResourceInfoFromRecord(m_cursor, m_fields);
	}
}

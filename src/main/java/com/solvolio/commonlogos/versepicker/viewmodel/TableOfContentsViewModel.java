/*
 * Runs a table-of-contents browser for one resource. It loads the children of the current entry on
 * a queued background runner, tells the fragment through onDataLoaded, and on request builds a
 * ListView of those children. Tapping a row's detail button pushes the current entry onto a parent
 * stack and moves to the tapped child, and goUp pops back. Each move clears the loaded data, so
 * startLoadingData must run again before createView returns a list. Listeners get the new and
 * previous titles on every move, and after close most public methods throw.
 */
package com.solvolio.commonlogos.versepicker.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.ApplicationActivity;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.versepicker.view.TableOfContentsFragment;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.digitallibrary.TableOfContentsData;
import com.solvolio.digitallibrary.TableOfContentsEntryData;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public final class TableOfContentsViewModel
		implements Closeable
{
	private final Resource m_resource;

	private TableOfContentsFragment m_fragment;
	private ApplicationActivity m_activity;
	private TableOfContentsData m_data;
	private boolean m_closed;
	/**
	 * Entries already descended from, with the top being the parent of m_entry. An empty stack
	 * means m_entry is the starting entry created in the constructor.
	 */
	private final Stack<TableOfContentsEntryData> m_stackParentEntries;
	private final QueuedAsyncTaskRunner<AsyncWorkUnit<?>> m_runner;
	/**
	 * True from submit until a non-cancelled result arrives; while it is set, setEntry throws, so
	 * m_entry cannot be replaced mid-load.
	 */
	private boolean m_isLoadingData;
	private final ArrayList<TableOfContentsSelectedItemChangedListener> m_updateListeners;

	private TableOfContentsEntryData m_entry;
	/**
	 * True only once m_data holds the children of the current m_entry; setEntry resets it.
	 */
	private boolean m_isDataLoaded;

	public TableOfContentsViewModel(TableOfContentsFragment fragment, Resource resource)
	{
		if (null == fragment)
			throw new IllegalArgumentException("fragment");
		if (null == fragment.getActivity())
			throw new IllegalArgumentException("activity");

		m_fragment = fragment;
		m_activity = (ApplicationActivity)fragment.getActivity();
		m_resource = resource;
		m_stackParentEntries = new Stack<>();
		m_entry = new TableOfContentsEntryData();
		m_runner = new QueuedAsyncTaskRunner<>("TableOfContentsViewModelRunner");
		m_updateListeners = Lists.newArrayList();
	}

	public Resource getResource()
	{
		verifyNotClosed();
		return m_resource;
	}

	public boolean canGoUp()
	{
		verifyNotClosed();
		// Refused during a load because goUp calls setEntry, which throws while m_isLoadingData is
		// set.
		return m_resource != null && !m_stackParentEntries.isEmpty() && !m_isLoadingData;
	}

	/**
	 * Replaces the current TOC entries with the parent of the current entry.
	 */
	public void goUp()
	{
		verifyNotClosed();
		if (canGoUp())
		{
			// After the pop, the new top of the stack is the parent of the new entry. For example,
			// with stack [root, A] and entry B, this selects A and fires (A.title, root.title).
			setEntry(m_stackParentEntries.pop());

			/* We know the parent now, title of sub pushes into our previous
			 * states title, and the title of our new parent in the stack.
			 */
			String parentTitle =
					m_stackParentEntries.isEmpty() ? "" : m_stackParentEntries.peek().title;

			fireSelectedItemUpdated(m_entry.title, parentTitle);
		}
	}

	public boolean isLoadingData()
	{
		verifyNotClosed();
		return m_isLoadingData;
	}

	public void startLoadingData()
	{
		verifyNotClosed();
		if (null == m_resource)
			throw new IllegalStateException("m_resource == null");

		// Already loaded means the fragment is told at once with no reload; a load already in
		// flight means nothing happens, because that load will notify the fragment.
		if (m_isDataLoaded)
			m_fragment.onDataLoaded();
		else if (!m_isLoadingData)
		{
			m_isLoadingData = true;
			m_runner.submit(new AsyncWorkUnit<TableOfContentsData>()
			{
				@Override
				protected TableOfContentsData doInBackground() {
					return m_resource.loadTableOfContents(m_entry.toTableOfContentsPath(), getWorkState());
				}

				@Override
				protected void onPostExecute(TableOfContentsData result)
				{
					// After close or cancellation the result is dropped and no fields change.
					if (!m_closed && !getWorkState().isCancelled())
					{
						m_isLoadingData = false;
						m_isDataLoaded = true;
						m_data = result;
						m_fragment.onDataLoaded();
					}
				}
			});
		}
	}

	public void changeActivity(ApplicationActivity activity)
	{
		verifyNotClosed();
		m_activity = activity;
	}

	public String getResourceTitle()
	{
		// Unlike the other getters this skips verifyNotClosed, and it needs a non-null m_resource.
		return ResourceInfo.ensureGetFieldString(m_resource.getResourceId(), ResourceField.TITLE, true);
	}

	public String createTitle()
	{
		verifyNotClosed();
		// Uses the localized fallback when the entry has no title, as with the starting entry.
		return !StringUtility.isNullOrEmpty(m_entry.title) ? m_entry.title : m_activity.getString(R.string.table_of_contents);
	}

	public View createView()
	{
		verifyNotClosed();
		// Null until a load has finished for the current entry.
		if (m_data != null)
		{
			ListView listView = (ListView)m_activity.getLayoutInflater().inflate(R.layout.toc_list, null);
			listView.setAdapter(new TableOfContentsItemAdapter(m_data.entries));
			return listView;
		}
		else
			return null;
	}

	@Override
	public void close()
	{
		verifyNotClosed();
		// Pending work is cancelled before the closed flag is set; onPostExecute checks both so
		// that late results are ignored.
		m_runner.cancelAll();

		m_closed = true;
	}

	private void setEntry(TableOfContentsEntryData value)
	{
		// Both callers check m_isLoadingData first, so this only guards direct misuse.
		if (m_isLoadingData)
			throw new IllegalStateException();

		m_entry = value;
		m_data = null;
		m_isDataLoaded = false;
	}

	private void verifyNotClosed()
	{
		if (m_closed)
			throw new IllegalStateException();
	}

	private class TableOfContentsItemAdapter
			extends BaseAdapter
	{
		private final TableOfContentsEntryData[] m_entries;
		private final LayoutInflater m_inflater;

		public TableOfContentsItemAdapter(TableOfContentsEntryData[] entries)
		{
			m_entries = entries;
			m_inflater = m_activity.getLayoutInflater();
		}

		@Override
		public int getCount()
		{
			return m_entries.length;
		}

		@Override
		public Object getItem(int position)
		{
			return m_entries[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;
			// A recycled view already carries the ViewHolder tag set in createNewView.
			if (convertView == null)
				view = createNewView(parent);
			else
				view = convertView;

			final TableOfContentsEntryData item = m_entries[position];
			ViewHolder holder = (ViewHolder)view.getTag();

			holder.titleText.setText(StringUtility.renderWithBestFonts(item.title));

			if (item.hasChildren)
			{
				holder.detailButton.setVisibility(View.VISIBLE);
				// A new listener is bound on every call because a recycled row may have shown a
				// different entry.
				holder.detailButton.setOnClickListener(new OnItemButtonClickListener(item));
			}
			else
			{
				// INVISIBLE, not GONE, keeps the button's layout space for leaf rows.
				holder.detailButton.setVisibility(View.INVISIBLE);
			}

			// A row tap opens the entry itself and leaves m_entry and the stack unchanged.
			holder.titleText.setOnClickListener(new OnItemRowClickListener(item));

			return view;
		}

		private View createNewView(ViewGroup parent)
		{
			View view = m_inflater.inflate(R.layout.toc_item, null);

			final ViewHolder holder = new ViewHolder();
			holder.detailButton = view.findViewById(R.id.listview_detail_button);
			holder.titleText = (TextView)view.findViewById(R.id.toc_title);

			view.setTag(holder);
			return view;
		}

		private class ViewHolder
		{
			View detailButton;
			TextView titleText;
		}

		private class OnItemButtonClickListener
				implements View.OnClickListener
		{
			private TableOfContentsEntryData m_item;

			OnItemButtonClickListener(TableOfContentsEntryData item)
			{
				m_item = item;
			}

			@Override
			public void onClick(View v)
			{
				/* We can have make this button visible before we can actually handle
				 * pressing it, for example, if there is a tap click right after we
				 * changed entries, but before we've loaded the data.
				 */
				if (m_isLoadingData)
					return;

				/* Title of where we're going gets shown, and title of where we were
				 * pushed into the stack.
				 */
				fireSelectedItemUpdated(m_item.title, m_entry.title);

				// The push must come before setEntry, which overwrites m_entry.
				m_stackParentEntries.push(m_entry);
				setEntry(m_item);
				// m_data is now null, so the displayed entry needs a fresh load.
				m_fragment.displayTableOfContentsEntry(true);
			}
		}

		private class OnItemRowClickListener
				implements View.OnClickListener
		{
			private TableOfContentsEntryData m_data;

			OnItemRowClickListener(TableOfContentsEntryData data)
			{
				m_data = data;
			}

			@Override
			public void onClick(View button)
			{
				m_fragment.navigateToEntry(m_data);
			}
		}
	}

	private void fireSelectedItemUpdated(String newSelectedItemTitle, String lastSelectedItemTitle)
	{
		// Iterates a copy taken under the list's lock, so listeners may add or remove themselves
		// during the callback.
		for(TableOfContentsSelectedItemChangedListener listener : getListenersToUpdate())
			listener.tableOfContentsSelectedItemUpdated(newSelectedItemTitle, lastSelectedItemTitle);
	}

	private List<TableOfContentsSelectedItemChangedListener> getListenersToUpdate()
	{
		synchronized (m_updateListeners)
		{ return Lists.newArrayList(m_updateListeners); }
	}
}

/*
 * Keeps the full list in m_resourceInfos and shows only the rows matching the search text through
 * an ArrayAdapter. Every change of rows, search text or view goes through showResourceInfos, which
 * rebuilds the adapter and marks the active row again. Options come from the arguments Bundle made
 * by getArguments and are read each time they are needed. Views exist only between onCreateView
 * and onDestroyView; view helpers return early without them, so setResourceInfos and
 * setActiveResourceId may run before the view exists. A receiver for the account-set broadcast
 * lives from onCreate to onDestroy and calls onUserChanged.
 */
package com.solvolio.commonlogos.preferredbible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lansavio.account.OurAccountManager;
import com.solvolio.commonlogos.R;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.ResourceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A list of resources to pick one from, with an optional inline search bar that narrows it by title, abbreviation
 * or author. Subclasses load the resources (setResourceInfos) and act on the pick (onResourceInfoSelected); the
 * active resource can be marked and scrolled into view. onUserChanged runs when another account signs in.
 */
public abstract class ResourceListFragment extends DialogFragment
{
	/**
	 * NONE hides the search bar; missing arguments also mean NONE.
	 */
	public enum SearchBarOption
	{
		NONE,
		INLINE
	}

	private static final String ARG_SEARCH_BAR_OPTION = "ResourceListSearchBarOption";
	private static final String ARG_MARK_ACTIVE_RESOURCE = "ResourceListMarkActiveResource";

	/**
	 * The unfiltered rows, kept across view recreation; the adapter holds only the filtered ones.
	 */
	private final List<ResourceInfo> m_resourceInfos = new ArrayList<>();
	private ArrayAdapter<ResourceInfo> m_adapter;
	private ListView m_listView;
	private TextView m_emptyView;
	private String m_activeResourceId;
	/**
	 * Already trimmed and lowercased; empty matches every row.
	 */
	private String m_searchText = "";
	private boolean m_scrollActiveResourceIntoView;

	/**
	 * A static overload of Fragment.getArguments that a subclass uses to build its arguments. The
	 * option is stored by name and parsed back with valueOf.
	 */
	public static Bundle getArguments(SearchBarOption searchBarOption, boolean markActiveResource)
	{
		Bundle arguments = new Bundle();
		arguments.putString(ARG_SEARCH_BAR_OPTION, searchBarOption.name());
		arguments.putBoolean(ARG_MARK_ACTIVE_RESOURCE, markActiveResource);
		return arguments;
	}

	public boolean getScrollActiveResourceIntoView()
	{
		return m_scrollActiveResourceIntoView;
	}

	/**
	 * When set, the next scrollActiveResourceIntoViewIfPossible that finds the active resource in the list scrolls
	 * to it (once).
	 */
	public void setScrollActiveResourceIntoView(boolean scrollActiveResourceIntoView)
	{
		m_scrollActiveResourceIntoView = scrollActiveResourceIntoView;
	}

	public TextView getEmptyView()
	{
		return m_emptyView;
	}

	/** The text the empty view shows once loading found nothing. */
	public abstract String getEmptyViewText();

	protected abstract void onResourceInfoSelected(int position, ResourceInfo resourceInfo);

	/** Run when another account has signed in: the list is cleared until the subclass loads it again. */
	protected void onUserChanged()
	{
		setResourceInfos(new ArrayList<ResourceInfo>());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so each created fragment has exactly one
		// registration.
		requireContext().registerReceiver(m_accountSetReceiver, new IntentFilter(OurAccountManager.ACTION_ACCOUNT_SET));
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.preferred_bible_resource_list, container, false);
		m_emptyView = view.findViewById(R.id.resource_list_empty);
		// The loading text stays until the subclass sets its own empty text after loading.
		m_emptyView.setText(R.string.preferred_bible_loading);

		// The default text1 binding is replaced by the best title and best abbreviated title;
		// super.getView still recycles the row and gives it the activated look used for the
		// checked row.
		m_adapter = new ArrayAdapter<ResourceInfo>(requireContext(), android.R.layout.simple_list_item_activated_2, android.R.id.text1)
		{
			@NonNull
			@Override
			public View getView(int position, View convertView, @NonNull ViewGroup parent)
			{
				View row = super.getView(position, convertView, parent);
				ResourceInfo info = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(IResourceInfoUtility.getBestTitle(info));
				((TextView) row.findViewById(android.R.id.text2)).setText(IResourceInfoUtility.getBestAbbreviatedTitle(info));
				return row;
			}
		};
		m_listView = view.findViewById(R.id.resource_list);
		m_listView.setEmptyView(m_emptyView);
		m_listView.setAdapter(m_adapter);
		// Single choice lets setItemChecked highlight the active row; with marking off, no row can
		// be checked.
		m_listView.setChoiceMode(isMarkActiveResource() ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
		// The item comes from the adapter, so position refers to the filtered rows, not to
		// m_resourceInfos.
		m_listView.setOnItemClickListener((parent, row, position, id) -> onResourceInfoSelected(position, m_adapter.getItem(position)));

		EditText searchBar = view.findViewById(R.id.resource_list_search);
		boolean showSearchBar = getSearchBarOption() == SearchBarOption.INLINE;
		searchBar.setVisibility(showSearchBar ? View.VISIBLE : View.GONE);
		if (showSearchBar)
		{
			searchBar.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence text, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence text, int start, int before, int count)
				{
				}

				@Override
				public void afterTextChanged(Editable text)
				{
					// Example: typing "  ESV " stores "esv", which is then matched as a substring.
					m_searchText = text.toString().trim().toLowerCase(Locale.getDefault());
					showResourceInfos();
				}
			});
		}

		// Rows set before the view existed (showResourceInfos returned early then) are shown now.
		showResourceInfos();
		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Nulled so the helpers can tell there is no view; m_resourceInfos and m_activeResourceId
		// stay for the next view.
		m_listView = null;
		m_emptyView = null;
		m_adapter = null;
	}

	@Override
	public void onDestroy()
	{
		// Undoes the registration made in onCreate, before the fragment is torn down.
		requireContext().unregisterReceiver(m_accountSetReceiver);
		super.onDestroy();
	}

	public void setResourceInfos(List<ResourceInfo> resourceInfos)
	{
		// Copied into the fragment's own list, so later changes to the caller's list do not reach
		// it.
		m_resourceInfos.clear();
		m_resourceInfos.addAll(resourceInfos);
		showResourceInfos();
	}

	public void setActiveResourceId(String resourceId)
	{
		// Stored even without a view; the row is marked when rows are next shown.
		m_activeResourceId = resourceId;
		markActiveResource();
	}

	/**
	 * Scrolls the active resource's row into view if scrolling was asked for (setScrollActiveResourceIntoView) and
	 * the row is shown; the request is then used up.
	 */
	public void scrollActiveResourceIntoViewIfPossible(boolean smoothScroll)
	{
		// position is -1 when there is no adapter, no active id, or the active row is filtered
		// out. In those cases the request stays armed for a later call.
		int position = getActiveResourcePosition();
		if (!m_scrollActiveResourceIntoView || m_listView == null || position == -1)
			return;

		if (smoothScroll)
			m_listView.smoothScrollToPosition(position);
		else
			m_listView.setSelection(position);
		// Cleared only after scrolling, so one request lasts until the row can actually be
		// reached.
		m_scrollActiveResourceIntoView = false;
	}

	private void showResourceInfos()
	{
		// Without a view there is nothing to fill; onCreateView calls this again.
		if (m_adapter == null)
			return;

		List<ResourceInfo> shown = new ArrayList<>();
		for (ResourceInfo info : m_resourceInfos)
		{
			if (matchesSearchText(info))
				shown.add(info);
		}
		m_adapter.clear();
		m_adapter.addAll(shown);
		// Rebuilt rows may shift positions, so the active row is looked up and checked again.
		markActiveResource();
	}

	/**
	 * A row matches on its best title, then its best abbreviation, then each author. A null author
	 * list and null strings never match. Example: search "greek" matches the title "New Testament
	 * Greek".
	 */
	private boolean matchesSearchText(ResourceInfo info)
	{
		if (m_searchText.isEmpty())
			return true;
		if (contains(IResourceInfoUtility.getBestTitle(info)) || contains(IResourceInfoUtility.getBestAbbreviatedTitle(info)))
			return true;
		if (info.getAuthors() != null)
		{
			for (String author : info.getAuthors())
			{
				if (contains(author))
					return true;
			}
		}
		return false;
	}

	private boolean contains(String text)
	{
		// Both sides are lowercased in the default locale, making this a case-insensitive
		// substring test.
		return text != null && text.toLowerCase(Locale.getDefault()).contains(m_searchText);
	}

	private void markActiveResource()
	{
		// With marking off, the choices are left untouched.
		if (m_listView == null || !isMarkActiveResource())
			return;
		// Cleared first, so the previous row does not stay checked when the active id is no longer
		// shown.
		m_listView.clearChoices();
		int position = getActiveResourcePosition();
		if (position != -1)
			m_listView.setItemChecked(position, true);
	}

	private int getActiveResourcePosition()
	{
		if (m_adapter == null || m_activeResourceId == null)
			return -1;
		// A linear scan over the shown rows; the first row with the id wins.
		for (int position = 0; position < m_adapter.getCount(); position++)
		{
			if (m_activeResourceId.equals(m_adapter.getItem(position).getResourceId()))
				return position;
		}
		return -1;
	}

	private SearchBarOption getSearchBarOption()
	{
		Bundle arguments = getArguments();
		String option = arguments != null ? arguments.getString(ARG_SEARCH_BAR_OPTION) : null;
		// valueOf throws IllegalArgumentException for a stored name that is not a constant.
		return option != null ? SearchBarOption.valueOf(option) : SearchBarOption.NONE;
	}

	private boolean isMarkActiveResource()
	{
		Bundle arguments = getArguments();
		// A missing key means no marking.
		return arguments != null && arguments.getBoolean(ARG_MARK_ACTIVE_RESOURCE, false);
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and onUserChanged can
	 * touch the views.
	 */
	private final BroadcastReceiver m_accountSetReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onUserChanged();
		}
	};
}

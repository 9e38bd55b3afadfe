/*
 * Shows a resource panel's popups: a content popup for footnotes, reference previews and notes,
 * and a separate options popup that asks where to open a link. Each content method first opens the
 * popup in a loading state through showContentPopup. It then submits a unit to one runner, whose
 * background part reads rich text under a SinaiLock on a resource id. onPostExecute drops a result
 * if the popup was closed, cancelled or dismissed in the meantime. The m_closed flag, set by
 * close, blocks new work and new popups, and picks and link taps go to abstract hooks the panel
 * implements.
 */
package com.solvolio.commonlogos;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.documents.IPopupNote;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelDisplayLinkListener;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.KeyLinkRequest;
import com.solvolio.digitallibrary.KeyLinkResult;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.ResourceUrlUtility;
import com.solvolio.datatypes.RichTextReference;
import com.solvolio.richtext.RichTextData;
import com.solvolio.richtext.RichTextUriLink;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

import java.util.List;

/**
 * The popups of a resource panel: footnotes, previews of referenced passages, notes, and the options
 * for where to open a link. The content is loaded in the background; what the user picks is handed
 * to the hooks the panel overrides.
 */
public abstract class ResourcePopup extends RichTextPopup
{
	/**
	 * Closed only in close, inside the runner's shutdown callback.
	 */
	private final Resource m_resource;
	private final ResourcePanelDisplayLinkListener m_linkListener;
	/**
	 * All background loads go through this runner. showContentPopup calls cancelWork, so opening a
	 * new content popup cancels the previous popup's load.
	 */
	private final QueuedAsyncTaskRunner<AsyncWorkUnit<?>> m_runner = new QueuedAsyncTaskRunner<AsyncWorkUnit<?>>("ResourcePopupRunner");
	/**
	 * The open options popup, or null. It is kept apart from the content popup so that
	 * isPopupShowing and hidePopup cover both.
	 */
	private PopupWindow m_optionsPopup;
	/**
	 * Set by close and never cleared. It is checked before submitting work, before showing either
	 * popup, and when content results arrive.
	 */
	private boolean m_closed;

	protected ResourcePopup(Resource resource, ResourcePanelDisplayLinkListener linkListener)
	{
		m_resource = resource;
		m_linkListener = linkListener;
	}

	/**
	 * Shows the footnote whose text range (saved form) is the data of the tapped link.
	 */
	public void showPopupFootnote(final String footnoteData, final Rect anchor)
	{
		// Returns without loading after close, or when there is no activity or popup area.
		if (!showContentPopup(anchor, null))
			return;

		run(new AsyncWorkUnit<String>()
		{
			@Override
			protected String doInBackground()
			{
				// The resource is read under the lock for its id; try-with-resources releases the
				// lock even if the load throws.
				try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
				{
					ResourceTextRange range = m_resource.loadTextRangeFromString(footnoteData);
					// A saved form that does not load gives null, which onPostExecute shows as an
					// error.
					return range != null ? range.getRichTextContent(getWorkState()) : null;
				}
			}

			@Override
			protected void onPostExecute(String richText)
			{
				// The dismiss listener clears m_popup, so a result that arrives after the popup is
				// gone is dropped rather than shown.
				if (m_closed || getWorkState().isCancelled() || m_popup == null)
					return;

				if (richText == null)
					setPopupError();
				else
					showContent(richText, null, m_resource, anchor);
			}
		});
	}

	/**
	 * Shows the passage a reference points to: from this resource when it has milestones of the
	 * reference's kind, else from the resource the reference key-links to.
	 */
	public void showPopupReferencePreview(final IDataTypeReference reference, final Rect anchor, List<String> milestoneDataTypes)
	{
		// While the passage loads, the header shows the reference's plain text.
		if (!showContentPopup(anchor, reference.renderCurrentLocalePlainText()))
			return;

		// This resource is passed to the key-link only when its milestone data types include the
		// reference's data type name; otherwise null lets the key-link choose. The third request
		// argument is true exactly when a resource is passed.
		final Resource keyLinkResource = milestoneDataTypes != null && milestoneDataTypes.contains(reference.getDataType().getName()) ? m_resource : null;
		run(new AsyncWorkUnit<Pair<String, Resource>>()
		{
			@Override
			protected Pair<String, Resource> doInBackground()
			{
				KeyLinkResult result = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
					.keyLink(new KeyLinkRequest(reference, keyLinkResource, keyLinkResource != null, true));
				ResourceTextRange range = result != null ? result.getTextRange() : null;
				// Returning early after a cancel skips reading the linked text.
				if (range == null || getWorkState().isCancelled())
					return null;

				Resource linkedResource = range.getResource();
				// The lock is taken on the linked resource's id, which can differ from m_resource.
				try (CloseableLock ignored = SinaiLock.INSTANCE.lock(linkedResource.getResourceId()))
				{
					String richText = range.getRichTextContent(getWorkState());
					// The text is paired with the resource it came from, for the content view and
					// the footer link.
					return richText != null ? Pair.create(richText, linkedResource) : null;
				}
			}

			@Override
			protected void onPostExecute(Pair<String, Resource> result)
			{
				if (m_closed || getWorkState().isCancelled() || m_popup == null)
					return;

				if (result == null)
				{
					setPopupError();
					return;
				}

				final Resource linkedResource = result.second;
				showContent(result.first, reference, linkedResource, anchor);
				// The footer link opens the reference in the resource the preview was read from.
				setFooterLink(m_applicationContext.getString(R.string.resource_popup_go_to, reference.renderCurrentLocalePlainText()), new Runnable()
				{
					@Override
					public void run()
					{
						onPopupLinkClicked(reference, linkedResource);
					}
				});
			}
		});
	}

	/**
	 * Shows a note, with a link to edit it.
	 */
	public void showPopupNote(final IPopupNote popupNote, Rect anchor)
	{
		if (!showContentPopup(new Rect(anchor), null))
			return;

		// A note's text is already at hand, so it is shown at once, with no background work and no
		// header.
		showContent(popupNote.getRichText(), null, null, anchor);
		setFooterLink(m_applicationContext.getString(R.string.note_selection_menu_edit_note), new Runnable()
		{
			@Override
			public void run()
			{
				onPopupEditNoteLinkClicked(popupNote);
			}
		});
	}

	/**
	 * Offers where to open a link: here, in a new tab, in the other section, or to select its text
	 * (when the region is given). The linked resource is found in the background meanwhile.
	 */
	public void createNavigationPopupOptions(final ResourcePanelNavigationRequest request, final ResourceDisplayRegion region)
	{
		// A one-element array lets the anonymous unit store its result. It stays null until the
		// key-link finishes, and the option callback passes whatever it holds at tap time.
		final Resource[] linkedResource = new Resource[1];
		if (request.reference != null)
		{
			// The key-link stays within this resource only for a Bible reference shown in a Bible;
			// otherwise it gets null.
			final Resource keyLinkResource = request.reference instanceof IBibleReference && m_resource.isBible() ? m_resource : null;
			run(new AsyncWorkUnit<Resource>()
			{
				@Override
				protected Resource doInBackground()
				{
					KeyLinkResult result = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
						.keyLink(new KeyLinkRequest(request.reference, keyLinkResource, true, true));
					return result != null && result.getTextRange() != null ? result.getTextRange().getResource() : null;
				}

				@Override
				protected void onPostExecute(Resource result)
				{
					// The result is stored even after close; only a cancel discards it.
					if (!getWorkState().isCancelled())
						linkedResource[0] = result;
				}
			});
		}

		// The title is the reference's text, or the headword when the request has no reference.
		String title = request.reference != null ? request.reference.renderCurrentLocalePlainText() : request.headword;
		showNavigationOptions(title, region, new RunnableOfT<OpenLocation>()
		{
			@Override
			public void run(OpenLocation openLocation)
			{
				// The chosen location is written into the request before the hook receives it.
				request.openLocation = openLocation;
				onPopupLinkNavigationOptionClicked(request, linkedResource[0]);
			}
		});
	}

	/**
	 * Offers where to open the Factbook article of a link; the link's text names the article.
	 */
	public void createNavigationPopupOptionsForFactbookLink(final ResourcePanelNavigationRequest request, final ResourceDisplayRegion region, final String factbookReference)
	{
		run(new AsyncWorkUnit<String>()
		{
			@Override
			protected String doInBackground()
			{
				try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
				{
					// The link region's plain text names the article, and it is read under this
					// resource's lock.
					return region.getSelectionPlainText(false);
				}
			}

			@Override
			protected void onPostExecute(String linkText)
			{
				if (m_closed || getWorkState().isCancelled())
					return;

				// Null or empty text falls back to factbookReference for the title, and the hook
				// then gets null. Text such as " Moses " is trimmed to "Moses" and used for both.
				final String articleText = StringUtility.isNullOrEmpty(linkText) ? null : linkText.trim();
				showNavigationOptions(articleText != null ? articleText : factbookReference, region, new RunnableOfT<OpenLocation>()
				{
					@Override
					public void run(OpenLocation openLocation)
					{
						request.openLocation = openLocation;
						onPopupFactbookLinkNavigationOptionClicked(request, articleText);
					}
				});
			}
		});
	}

	@Override
	public boolean isPopupShowing()
	{
		// The options popup counts too, so either kind reads as showing.
		return super.isPopupShowing() || (m_optionsPopup != null && m_optionsPopup.isShowing());
	}

	@Override
	public boolean hidePopup()
	{
		boolean hidden = super.hidePopup();
		if (m_optionsPopup != null)
		{
			// The field is cleared before dismiss, so the dismiss listener's comparison fails and
			// leaves it null; onPopupClosed still runs.
			PopupWindow optionsPopup = m_optionsPopup;
			m_optionsPopup = null;
			optionsPopup.dismiss();
			// Reports true when either popup was hidden here.
			hidden = true;
		}
		return hidden;
	}

	/**
	 * Cancels the loading of popup content.
	 */
	public void cancelWork()
	{
		// Each unit's onPostExecute checks isCancelled, so a cancelled load does not change the
		// popup or the linked resource.
		m_runner.cancelAll();
	}

	public boolean hasPendingUncancelledWork()
	{
		// Stops at the first unit the runner returns that is not cancelled.
		for (AsyncWorkUnit<?> unit : m_runner.getWork(true))
		{
			if (!unit.getWorkState().isCancelled())
				return true;
		}
		return false;
	}

	/**
	 * Hides the popup, stops its work and closes its resource.
	 */
	public void close()
	{
		// Set first, so results arriving during hide and shutdown are dropped and run queues
		// nothing new.
		m_closed = true;
		hidePopup();
		m_runner.shutdown(new QueuedAsyncTaskRunner.ShutdownListener()
		{
			@Override
			public void onShutdown()
			{
				// The resource is closed in the runner's shutdown callback, not right away.
				m_resource.close();
			}
		});
	}

	@Override
	public void handleRichTextDataClicked(RichTextData data, Rect anchor)
	{
		if (data instanceof RichTextReference)
		{
			IDataTypeReference reference = ((RichTextReference) data).getReference();
			if (reference == null)
				return;

			String savedReference = reference.saveToString();
			// A factbook reference with a link listener hides the popup and goes to the listener.
			// Any other reference, or a factbook one with no listener, goes to onPopupLinkClicked
			// with no known resource.
			if (ResourceUrlUtility.INSTANCE.isFactbookReference(savedReference) && m_linkListener != null)
			{
				hidePopup();
				m_linkListener.onFactbookLinkClicked(savedReference);
			}
			else
			{
				onPopupLinkClicked(reference, null);
			}
		}
		else if (data instanceof RichTextUriLink)
		{
			String uri = ((RichTextUriLink) data).getAbsoluteUriString();
			// An empty URI is ignored.
			if (!uri.isEmpty())
				onPopupLinkClicked(Uri.parse(uri));
		}
	}

	@Override
	public void handleRichTextDataLongClicked(RichTextData data, Rect anchor)
	{
		// A long press on a reference offers the open-location options with no region, so
		// select-text is hidden. Any other data is handled as a tap.
		if (data instanceof RichTextReference && ((RichTextReference) data).getReference() != null)
		{
			ResourcePanelNavigationRequest request = new ResourcePanelNavigationRequest();
			request.reference = ((RichTextReference) data).getReference();
			createNavigationPopupOptions(request, null);
		}
		else
		{
			handleRichTextDataClicked(data, anchor);
		}
	}

	protected abstract void onPopupEditNoteLinkClicked(IPopupNote popupNote);

	protected abstract void onPopupFactbookLinkNavigationOptionClicked(ResourcePanelNavigationRequest request, String articleText);

	/**
	 * A reference in a popup was tapped; the resource is the one whose content showed it, if known.
	 */
	protected abstract void onPopupLinkClicked(IDataTypeReference newReference, Resource resourceWithLinkedContent);

	protected abstract void onPopupLinkClicked(Uri uri);

	/**
	 * An open location was picked; the resource is the one the link key-linked to, if found yet.
	 */
	protected abstract void onPopupLinkNavigationOptionClicked(ResourcePanelNavigationRequest request, Resource newResource);

	protected abstract void onPopupLinkSelectTextClicked(ResourceDisplayRegion textRegion);

	/** The section (0 or 1) of the worksheet the panel is in. */
	protected abstract int getSectionNumberForWorksheet();

	protected abstract int getNumberOfSectionsForWorksheet();

	/** A popup was closed, by the user or by the panel. */
	protected abstract void onPopupClosed();

	/**
	 * Drops work once closed, so nothing new starts after close has begun shutting the runner
	 * down.
	 */
	private void run(AsyncWorkUnit<?> unit)
	{
		if (!m_closed)
			m_runner.submit(unit);
	}

	/**
	 * Shows the content popup (loading); false when there is no activity to show it in.
	 */
	private boolean showContentPopup(Rect anchor, String header)
	{
		if (m_closed || m_activity == null || m_popupArea == null)
			return false;

		// Any shown popup is hidden and earlier loads are cancelled first, so only one popup and
		// its own load are current.
		hidePopup();
		cancelWork();
		showPopup(anchor);
		// Dismissal, whether by the user or by hidePopup, clears m_popup, which the pending
		// onPostExecute checks, and then tells the panel.
		m_popup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				m_popup = null;
				onPopupClosed();
			}
		});

		TextView headerView = (TextView) m_popup.getContentView().findViewById(R.id.popup_header);
		headerView.setText(header);
		// A null header hides the header row.
		headerView.setVisibility(header != null ? View.VISIBLE : View.GONE);
		return true;
	}

	private void showContent(String richText, IDataTypeReference linkReference, Resource linkResource, Rect anchor)
	{
		if (m_popup == null)
			return;

		// The progress view is hidden both when content shows and when the error shows.
		m_popup.getContentView().findViewById(R.id.popup_progress).setVisibility(View.GONE);
		if (richText == null)
		{
			setPopupError();
			return;
		}
		setPopupContent(richText, linkReference, linkResource, anchor);
	}

	private void setFooterLink(String text, final Runnable action)
	{
		if (m_popup == null)
			return;

		TextView footer = (TextView) m_popup.getContentView().findViewById(R.id.popup_footer_left);
		footer.setText(text);
		footer.setVisibility(View.VISIBLE);
		footer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				action.run();
			}
		});
	}

	/**
	 * Opens the options popup centred on the activity window. Each option dismisses the popup and
	 * passes its OpenLocation to onOpenLocation, except select-text, which goes to
	 * onPopupLinkSelectTextClicked.
	 */
	private void showNavigationOptions(String title, final ResourceDisplayRegion region, final RunnableOfT<OpenLocation> onOpenLocation)
	{
		if (m_closed || m_activity == null)
			return;

		hidePopup();
		View layout = m_activity.getLayoutInflater().inflate(R.layout.navigation_options_popup, null);
		// The last argument makes the popup focusable, so it takes input from the window behind
		// it.
		final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setOutsideTouchable(true);
		popup.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// A touch outside dismisses the popup; returning false leaves the event to the
				// popup's normal handling.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
					popup.dismiss();
				return false;
			}
		});
		popup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				// The field is cleared only while it still refers to this popup, so a newer
				// options popup stays tracked.
				if (m_optionsPopup == popup)
					m_optionsPopup = null;
				onPopupClosed();
			}
		});

		((TextView) layout.findViewById(R.id.navigation_title)).setText(title);
		layout.findViewById(R.id.navigation_option_replace_tab).setOnClickListener(createOptionListener(popup, onOpenLocation, OpenLocation.REPLACE_CURRENT));
		layout.findViewById(R.id.navigation_option_new_tab).setOnClickListener(createOptionListener(popup, onOpenLocation, OpenLocation.NEW_TAB));

		// With one section the worksheet is split; with two, the other section is replaced.
		int numberOfSections = getNumberOfSectionsForWorksheet();
		int sectionNumber = getSectionNumberForWorksheet();
		TextView splitView = (TextView) layout.findViewById(R.id.navigation_option_split_tab);
		// Zero or one section gives the split option. With two or more, the section number picks
		// which other section to replace.
		if (numberOfSections <= 1)
		{
			splitView.setOnClickListener(createOptionListener(popup, onOpenLocation, OpenLocation.SPLIT_WORKSHEET));
		}
		else if (sectionNumber == 0 || sectionNumber == 1)
		{
			// Any orientation other than portrait counts as side by side. In that case section 0
			// offers "right" instead of "bottom", and section 1 offers "left" instead of "top".
			boolean sideBySide = m_activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
			if (sectionNumber == 0)
				splitView.setText(sideBySide ? R.string.navigate_split_section_right : R.string.navigate_split_section_bottom);
			else
				splitView.setText(sideBySide ? R.string.navigate_split_section_left : R.string.navigate_split_section_top);
			splitView.setOnClickListener(createOptionListener(popup, onOpenLocation,
				sectionNumber == 0 ? OpenLocation.REPLACE_SECTION_TWO : OpenLocation.REPLACE_SECTION_ONE));
		}
		else
		{
			// When there are several sections but the section number is neither 0 nor 1, the
			// option is hidden.
			splitView.setVisibility(View.GONE);
		}

		View selectTextView = layout.findViewById(R.id.navigation_option_select_text);
		// With no region, the select-text option is hidden.
		if (region == null)
		{
			selectTextView.setVisibility(View.GONE);
		}
		else
		{
			selectTextView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					popup.dismiss();
					onPopupLinkSelectTextClicked(region);
				}
			});
		}

		// Stored before showing, so hidePopup and isPopupShowing see it straight away.
		m_optionsPopup = popup;
		popup.showAtLocation(m_activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	private View.OnClickListener createOptionListener(final PopupWindow popup, final RunnableOfT<OpenLocation> onOpenLocation, final OpenLocation openLocation)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popup.dismiss();
				onOpenLocation.run(openLocation);
			}
		};
	}
}

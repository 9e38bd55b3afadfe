package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;
import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.ResourceView;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.communitynotes.CommunityNotesVisualFilter;
import com.solvolio.commonlogos.view.Flinger;
import com.solvolio.digitallibrary.ContextualizedRange;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.LogosResourcePosition;
import com.solvolio.digitallibrary.LogosResourceTextRange;
import com.solvolio.digitallibrary.MacroListener;
import com.solvolio.digitallibrary.PaddingVisualFilter;
import com.solvolio.digitallibrary.ReadingPlanVisualFilter;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceError;
import com.solvolio.digitallibrary.ResourceRelativePositionIndex;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.VerseMapData;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.workspace.WorkspaceControlServiceBase;

import java.io.Closeable;
import java.util.Arrays;
import java.util.List;

public final class ResourcePanelDisplay implements Closeable {
	private final SelectionModel m_selectionModel;
	private final IResourcePanelDisplayFragment m_panelFragment;
	private final IResourcePanelDisplayParent m_panelParent;
	private final ReadingPanelBackHistoryManager m_panelHistoryManager;
	private final Resource m_resource;
	private boolean m_hasNavigatedToInitialPosition;

	private ViewGroup m_resourceContainerView;
	private ViewFlipper m_flipperView;
	private VerseMapData m_verseMapData;
	private ResourceRelativePositionIndex m_relativePositionIndex;
	private List<UserVisualFilterModel> m_userVisualFilterModels;
	private InlineSearchMatchVisualFilter m_inlineSearchMatchVisualFilter;
	private InlineSearchDisplayData m_inlineSearchDisplayData;

	private List<Object> m_visualFilterIgnoreList;
	private ResourcePanelDisplayInlineListener m_inlineListener;
	private ResourceDisplay m_resourceDisplay;

	private boolean m_contentWorking;
	private boolean m_closed;
	private boolean m_isInlineStartAndEndVisible = true;

	/**
	 * Gets a {@link Rect} for the currently active resource display's screen rectangle, reported in
	 * screen coordinates (pixels).
	 */
	private Rect getResourceScreenRect() {
		int[] windowCoordsOut = new int[2];
		ResourceView activeResourceView = (ResourceView) getActiveRenderer();
		activeResourceView.getLocationOnScreen(windowCoordsOut);
		// Example: a view at screen (100, 200) scrolled down by 50 gives a rect whose top is 150,
		// so the rect follows the scrolled content rather than the view bounds.
		Rect screenRect = new Rect(0, 0, activeResourceView.getDisplayWidth(), activeResourceView.getDisplayHeight());
		// Account for the view's scroll offset.
		screenRect.offset(windowCoordsOut[0] - activeResourceView.getScrollX(), windowCoordsOut[1] - activeResourceView.getScrollY());
		return screenRect;
	}

	/**
	 * Gets screen-coords (pixels) point within the current resource based on screen-coords from motion event.
	 */
	private Point getResourcePoint(MotionEvent event) {
		int[] windowCoordsOut = new int[2];
		ResourceView activeResourceView = (ResourceView) getActiveRenderer();
		activeResourceView.getLocationOnScreen(windowCoordsOut);
		// Inverse of getResourceScreenRect: raw screen coords minus view location plus scroll.
		// Example: rawY 300, view top 200, scrollY 50 gives content y 150.
		return new Point(Math.round(event.getRawX() - windowCoordsOut[0] + activeResourceView.getScrollX()),
				Math.round(event.getRawY() - windowCoordsOut[1] + activeResourceView.getScrollY()));
	}

	/**
	 * Gets a {@link Rect} for the flipper view's screen rectangle, reported in
	 * screen coordinates (pixels).
	 */
	private Rect getFlipperScreenRect() {
		int[] windowCoordsOut = new int[2];
		m_flipperView.getLocationOnScreen(windowCoordsOut);
		Rect screenRect = new Rect(0, 0, m_flipperView.getWidth(), m_flipperView.getHeight());
		screenRect.offset(windowCoordsOut[0], windowCoordsOut[1]);
		return screenRect;
	}

	/**
	 * Gets screen-coords (pixels) point within the current flipper based on screen-coords from motion event.
	 */
	private Point getFlipperPoint(MotionEvent event) {
		int[] windowCoordsOut = new int[2];
		m_flipperView.getLocationOnScreen(windowCoordsOut);
		// Unlike getResourcePoint, no scroll offset is added, so this point is relative to the
		// flipper's on-screen bounds.
		return new Point(Math.round(event.getRawX() - windowCoordsOut[0]), Math.round(event.getRawY() - windowCoordsOut[1]));
	}

	private GestureDetector createScrollingGestureDetector(Context context) {
		// Local mutable holder so the listener and the detector subclass below share one set of
		// flags; captured locals must be effectively final.
		class SharedGestureState {
			public boolean DidScroll;
			public boolean DidFling;
		}
		final SharedGestureState m_gestureState = new SharedGestureState();
		PagingGestureListener gestureListener = new PagingGestureListener() {
			@Override
			public boolean onScroll(final MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
				Log.d("ResourcePanelDisplay", "ScrollingOnTouchListener.onScroll with distanceY=" + distanceY);
				// Scrolling needs start-stop calls.
				// We signal the start on the first scroll, then call scrollBy repeatedly.
				m_navigateByScrollOffset.scrollBy(Math.round(distanceX), Math.round(distanceY), !m_gestureState.DidScroll, true);
				// Set only after the call, so the first scroll of a gesture is the one that passes
				// true for the start flag.
				m_gestureState.DidScroll = true;

				WorkspaceControlServiceBase workspaceControlService = WorkspaceControlServiceBase.get(m_resourceContainerView.getContext());
				// If there is a workspace control service, sync the workspace scroll with the book scroll.
				if (workspaceControlService != null) {
					workspaceControlService.sendVerticalScrollEvent((int)distanceY);
				}

				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				Log.d("ResourcePanelDisplay", "ScrollingOnTouchListener.Flinging with velocityY=" + velocityY);

				// Default fling implementation will fling within the book.
				// Scroll offsets are not sent to the workspace control service here.
				m_selectionModel.getActiveResourceView().getFlinger().startFling(m_flipperView.getHandler(), Math.round(velocityX), Math.round(velocityY));
				// Marks the gesture as a fling so the ACTION_UP handling leaves the scroll open;
				// it is completed on the next touch down instead.
				m_gestureState.DidFling = true;
				return true;
			}
		};

		// Detector that completes scrolling on touch up and stops any fling on touch down.
		GestureDetector gestureDetector = new GestureDetector(context, gestureListener) {
			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				// The base detector runs first so onScroll/onFling for this event have already
				// updated the flags before ACTION_UP is checked below.
				boolean result = super.onTouchEvent(ev);
				if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
					// A plain drag is completed on release; a fling keeps scrolling after release,
					// so completing here would cut it short.
					if (m_gestureState.DidScroll && !m_gestureState.DidFling) {
						m_navigateByScrollOffset.completeScroll();
					}
				}
				if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
					// Every new touch down stops any previous fling and resets the gesture state.
					if (m_gestureState.DidFling) {
						m_selectionModel.getActiveResourceView().getFlinger().forceStopFling();
						m_navigateByScrollOffset.completeScroll();
					}

					// Flags are reset on every touch down, so they only ever describe the current
					// gesture.
					m_gestureState.DidScroll = false;
					m_gestureState.DidFling = false;
				}
				return result;
			}
		};
		return gestureDetector;
	}

	private GestureDetector createPaginatedGestureDetector(Context context) {
		PagingGestureListener gestureListener =	new PagingGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Gestures are not consumed after close or before the first navigation has placed
				// the display.
				if (m_closed || !m_hasNavigatedToInitialPosition)
					return false;

				if (m_contentWorking)
					Log.d("ResourcePanelDisplay", "Got a scroll gesture while working");

				if (hasPendingDisplayModifyingWork())
				{
					// Display-modifying work might mess with scroll settings, which would break our handling
					// of this event leaving the display in a bad state.
					// So, we just ignore the event.
					Log.d("ResourcePanelDisplay", "Ignoring scroll gesture because of pending display-modifying work");
					return false;
				}

				Flinger flinger = m_selectionModel.getActiveResourceView().getFlinger();
				// When the page can't scroll, the scroll is not consumed; horizontal page changes
				// come through onFling instead.
				if (flinger.canScroll()) {
					// interrupt/end fling
					flinger.forceStopFling();

					m_selectionModel.getActiveResourceView().scrollBy(Math.round(distanceX), Math.round(distanceY));

					return true;
				}

				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (m_closed || !m_hasNavigatedToInitialPosition)
					return false;

				if (m_contentWorking)
					Log.d("ResourcePanelDisplay", "Got a fling gesture while working");

				if (hasPendingDisplayModifyingWork())
				{
					// Display-modifying work might mess with scroll settings, which would break our handling
					// of this event leaving the display in a bad state.
					// So, we just ignore the event.
					Log.d("ResourcePanelDisplay", "Ignoring fling gesture because of pending display-modifying work");
					return false;
				}

				Flinger flinger = m_selectionModel.getActiveResourceView().getFlinger();
				if (flinger.canScroll()) {
					flinger.startFling(m_selectionModel.getActiveResourceView().getHandler(), Math.round(velocityX), Math.round(velocityY));

					return true;
				}

				// fling across page ahead/behind
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX < 0) {
						Log.d("ResourcePanelDisplay", "Flinging left");
						if (m_resource.isRightToLeft())
							startNavigatingToPrevious(m_panelHistoryManager.getNextNavigationId());
						else
							startNavigatingToNext(m_panelHistoryManager.getNextNavigationId());
						return true;
					}
					else if (velocityX > 0) {
						Log.d("ResourcePanelDisplay", "Flinging right");
						if (m_resource.isRightToLeft())
							startNavigatingToNext(m_panelHistoryManager.getNextNavigationId());
						else
							startNavigatingToPrevious(m_panelHistoryManager.getNextNavigationId());
						return true;
					}
				}

				// fling up/down is only logged
				else if (Math.abs(velocityY) > Math.abs(velocityX)) {
					if (velocityY < 0) {
						Log.d("ResourcePanelDisplay", "Flinging up");
						Rect resourceRect = getResourceScreenRect();
						Log.d("ResourcePanelDisplay", "Fling up at resource point " + m_selectionModel.getResourcePoint(e1) + ", screen rect " + resourceRect);

						return true;
					}
					else if (velocityY > 0) {
						Log.d("ResourcePanelDisplay", "Flinging down");
					}
				}
				return false;
			}
		};

		return new GestureDetector(context, gestureListener);
	}

	// Helper to wrap a gesture detector as a touch listener
	private View.OnTouchListener wrapGestureDector(final GestureDetector detector)
	{
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		};
	}

	private static int[] getMarginArray(Context context) {
		SettingsModel settingsModel = LogosServices.getSettingsModel(context.getApplicationContext());
		int arrayId;
		// READER and TABLET map to larger margin sets; every other margin type uses the normal
		// margins.
		switch (settingsModel.getMarginType()) {
			case READER:
			{
				arrayId = R.array.margins_large;
				break;
			}
			case TABLET:
			{
				arrayId = R.array.margins_xlarge;
				break;
			}
			default:
			{
				arrayId = R.array.margins_normal;
				break;
			}
		}
		return context.getResources().getIntArray(arrayId);
	}

	// Generate the list of applied visual filters from the user visual filter models,
	// plus the inline search match highlighting filter if set.
	private List<VisualFilter> getVisualFilters() {
		List<VisualFilter> result = Lists.newArrayList();
		for (UserVisualFilterModel userVisualFilterModel : m_userVisualFilterModels) {
			VisualFilter filter = userVisualFilterModel.getVisualFilter();
			if (isVisualFilterValid(filter)) {
				// Setup padding filter for start and end inline search results, if needed.
				if (filter instanceof PaddingVisualFilter) {
					// Positions are read under the resource lock. isVisualFilterValid only passes
					// a PaddingVisualFilter when results exist, so the ranges list is non-empty
					// here.
					try (CloseableLock cl = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
						List<ContextualizedRange> ranges = m_inlineSearchDisplayData.getContextualizedRanges();
						LogosResourcePosition start = ranges.get(0).getTextRange().getStart();
						LogosResourcePosition rangeEndPosition = ranges.get(ranges.size() - 1).getTextRange().getEnd();
						// The padding end is one offset before the last result's end, clamped at
						// 0. Example: end offset 120 gives 119; end offset 0 stays 0.
						int endOffsetPosition = Math.max(rangeEndPosition.getIndexedOffset() - 1, 0);
						LogosResourcePosition end = LogosResourcePosition.createPositionFromIndexedOffset(rangeEndPosition.getResource(), endOffsetPosition);
						((PaddingVisualFilter)filter).setPositions(Arrays.asList(start, end));
					}
				}
				// User filters keep their model order; the inline search match filter is always
				// appended last.
				result.add(filter);
			}
		}

		// Add the inline search results highlighting visual filter if setup.
		if (m_inlineSearchMatchVisualFilter != null) {
			result.add(m_inlineSearchMatchVisualFilter);
		}
		return result;
	}

	/**
	 * Fills m_verseMapData and m_relativePositionIndex off the UI thread; the verse map is only
	 * loaded for resources with Bible milestones.
	 */
	private final class VerseMapDataLoadTask extends OurAsyncTask<Void, Void, Void> {
		public VerseMapDataLoadTask() {}

		@Override
		protected Void doInBackground(Void... params) {
			if (getHasBibleMilestones()) {
				m_verseMapData = m_resource.loadVerseMap(WorkState.NONE);
			}
			m_relativePositionIndex = m_resource.loadRelativePositionIndex(WorkState.NONE);
			return null;
		}
	}

    // Detects if the given visual filter should be applied or ignored.
	private boolean isVisualFilterValid(VisualFilter filter) {
		// A filter is dropped if null, if it needs inline results that don't exist, or if it would
		// compete with an active inline search.
		boolean ignore = false; 
		    ignore |= (filter == null);
			ignore |= (filter instanceof PaddingVisualFilter) && !hasInlineFilterData();
			ignore |= (filter instanceof ReadingPlanVisualFilter) && isInlineSearchActive();
			ignore |= (filter instanceof CommunityNotesVisualFilter) && isInlineSearchActive();
        // Check ignore list
		ignore = ignore || m_visualFilterIgnoreList.contains(filter.getClass());
		return !ignore;
	}

	// Determines if an inline search query is set and has results.
	private boolean isInlineSearchActive() {
		// Active means a non-empty query and at least one result; a query with no results doesn't
		// count.
		return (m_panelFragment != null &&
				   !StringUtility.isNullOrEmpty(m_panelFragment.getInlineSearchQuery()) &&
				   hasInlineFilterData());
	}

	// Determines if there are any inline search results in the current book.
	private boolean hasInlineFilterData() {
		return (m_inlineSearchDisplayData != null) &&
			!m_inlineSearchDisplayData.getContextualizedRanges().isEmpty();
	}

	// Relays the visible position within the inline search range to the inline listener.
	private void relayPositionInFilter() {
		// Nothing is sent when there are no results, no listener, or no visible range yet.
		if(hasInlineFilterData() && m_inlineListener != null) {
			try(CloseableLock cl = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
				ResourceTextRange textRange = m_resourceDisplay.getVisibleRange();

				if (textRange == null) {
					return;
				}

				// Use the first result's position to measure the current position and inline results margins.
				ContextualizedRange focusedResult = m_inlineSearchDisplayData.getContextualizedRanges().get(0);
				LogosResourceTextRange focusedRange = focusedResult.getTextRange();

				// Build 0-1 margin for the range positions.
				double rangeStartPosition = focusedRange.getStart().getIndexedOffset();
				double totalResultsSize = focusedRange.getEnd().getIndexedOffset() - rangeStartPosition;

				// How far in the range are we?
				double filterPosition = textRange.getEnd().getIndexedOffset() - rangeStartPosition;
				// Fraction of the first result's span passed by the visible end. Example: result
				// 100..300, visible end 200 gives 0.5; a zero-length result gives 0.
				double pageFilterPosition = (totalResultsSize > 0 ? filterPosition / totalResultsSize : 0);

				// Default to 0 (start) if we are at or above it, or if the position is negative.
				pageFilterPosition = (textRange.getStart().getIndexedOffset() <= rangeStartPosition || pageFilterPosition < 0 ? 0 : pageFilterPosition);

				// Clamp to the end of the range.
				pageFilterPosition = pageFilterPosition > 1 ? 1 : pageFilterPosition;

				// Notify the inline listener of the new position.
				m_inlineListener.inlinePositionChanged(pageFilterPosition, m_isInlineStartAndEndVisible);
			}
		}
	}

	/**
	 * Sets m_isInlineStartAndEndVisible to true only when the visible range covers both ends of
	 * the first result. Example: visible 50..400 and result 100..300 gives true. With no results
	 * or no visible range the flag keeps its last value.
	 */
	private void checkIfInlineStartOrEndOffScreen() {
		// Use the first result's position to measure the current position and inline results bounds.
		if(hasInlineFilterData()) {
			try(CloseableLock cl = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
				ResourceTextRange textRange = m_resourceDisplay.getVisibleRange();

				if (textRange == null) {
					return;
				}

				ContextualizedRange focusedResult = m_inlineSearchDisplayData.getContextualizedRanges().get(0);
				LogosResourceTextRange focusedRange = focusedResult.getTextRange();

				// If results start and end are visible.
				int inlineSearchStartPosition = focusedRange.getStart().getIndexedOffset();
				int inlineSearchEndPosition = focusedRange.getEnd().getIndexedOffset();
				int inlineFallsWithinCurrentRage = (textRange.getStart().getIndexedOffset() <= inlineSearchStartPosition)
						&& (textRange.getEnd().getIndexedOffset() >= inlineSearchEndPosition) ? 1 : 0;

				m_isInlineStartAndEndVisible = inlineFallsWithinCurrentRage == 1 ? true : false;
			}
		}
	}

	private class OnResourceDisplayMacroListener implements MacroListener {
		@Override
		public void handleMacro(String macro) {
			// The macro text is not inspected; every macro leads to goToToday, always run on the
			// UI thread.
			m_panelParent.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					goToToday();
				}
			});
		}
	}

	private class OnRetryButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			// A missing tag or one of another type is retried as ResourceError.OTHER.
			ResourceError resourceError = (tag instanceof ResourceError) ? (ResourceError)tag : ResourceError.OTHER;
			retryResourceDisplay(resourceError);
		}
	}
}

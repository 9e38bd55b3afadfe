package com.solvolio.commonlogos.resourcedisplay;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.solvolio.commonlogos.ResourceView;
import com.solvolio.commonlogos.SelectionActionItem;
import com.solvolio.commonlogos.SelectionActionPopup;
import com.solvolio.commonlogos.SelectionDrawingInfo;
import com.solvolio.commonlogos.SelectionKind;
import com.solvolio.commonlogos.TextSelectionActionItem;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourceDisplayRenderer;
import com.solvolio.documents.contracts.notes.NoteInfo;
import com.solvolio.sharedresourcedisplay.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The text selection of a resource panel: what is selected, how it is drawn (with handles when it can
 * be changed by dragging them), the drags that make or change it, and its action menu.
 */
public class SelectionModel
{
	/**
	 * What the selection needs from the panel that shows it.
	 */
	public interface SelectionActionImpl
	{
		/** Drops pending selection work; called when the selection is cleared. */
		void clear();

		/** The point of the event in the coordinates of the active resource view's content. */
		Point getResourcePoint(MotionEvent point);

		/** Keeps the panel's parents from taking the touch events (while a drag selects). */
		void interceptTouchEvents(boolean intercept);

		ResourceDisplayRenderer getActiveRenderer();

		SelectionActionPopup getSelectionPopup();

		/** Works out the selection's data and shows its action menu. */
		void createAndShowSelectionActionMenu();

		boolean closeSelectionPopup();

		List<SelectionActionItem> createHighlightActionItems(List<NoteInfo> noteInfos);

		List<SelectionActionItem> createSelectionActionItems(ResourceDisplayRegion actionRegion, TextSelectionData textSelectionData);

		/** The active resource view's content in screen coordinates. */
		Rect getResourceScreenRect();

		/** The active resource view's content in its own coordinates. */
		Rect getResourceRect();

		/** Selects the text between the points (content coordinates) in the background. */
		void tryMoveSelectionEndpoints(Point start, Point last, SelectionKind kind);

		Activity getActivity();

		/** Shows the sign-in dialog if needed; true when it was shown. */
		boolean showSignInDialog(int stringResourceId);
	}

	/**
	 * What a selection offers: whether it is text (or only notes, as when a highlight is tapped) and the
	 * notes under it that can be edited.
	 */
	public static class TextSelectionData
	{
		public boolean isTextSelection = true;
		public List<NoteInfo> editNotes;
	}

	static final int HANDLE_NONE = 0;
	static final int HANDLE_START = 1;
	static final int HANDLE_END = 2;

	private static final int HANDLE_RADIUS_DIP = 9;
	private static final int SELECTION_COLOR = Color.argb(0x60, 0x1E, 0x88, 0xE5);
	private static final int RENDER_ONLY_COLOR = Color.argb(0x40, 0x78, 0x90, 0x9C);
	private static final int HIGHLIGHT_DRAG_COLOR = Color.argb(0x70, 0xFF, 0xEB, 0x3B);

	private final SelectionActionImpl m_impl;
	private final boolean m_isRightToLeft;
	private final int m_handleRadius;

	private SelectionDrawingInfo m_selectionDrawingInfo;
	private boolean m_interactive;
	private SelectionKind m_kind;
	private ResourceView m_drawnView;

	/** the point of the selection that stays put while a drag moves the other end */
	private Point m_dragAnchor;
	private SelectionKind m_dragKind;
	/** set when a swipe to highlight ends: the menu it leads to runs its Highlight action instead */
	private boolean m_highlightWhenMenuShown;

	public SelectionModel(SelectionActionImpl impl, Resources resources, boolean isRightToLeft)
	{
		m_impl = impl;
		m_isRightToLeft = isRightToLeft;
		m_handleRadius = Math.round(HANDLE_RADIUS_DIP * resources.getDisplayMetrics().density);
	}

	public boolean hasSelection()
	{
		return m_selectionDrawingInfo != null;
	}

	/**
	 * The current selection, or null when there is none.
	 */
	public SelectionDrawingInfo getSelectionDrawingInfo()
	{
		return m_selectionDrawingInfo;
	}

	public void clearSelection()
	{
		m_impl.clear();
		m_selectionDrawingInfo = null;
		m_interactive = false;
		m_kind = null;
		m_highlightWhenMenuShown = false;
		m_impl.getSelectionPopup().hidePopup();
		redraw();
	}

	public boolean closeSelectionPopup()
	{
		return m_impl.closeSelectionPopup();
	}

	/**
	 * Selects the region with handles to change it; an empty region clears the selection.
	 */
	public void makeInteractiveSelection(ResourceDisplayRegion region)
	{
		setSelection(region, true, SelectionKind.INTERACTIVE);
	}

	/**
	 * Marks the region (as for a link whose popup is open), without handles.
	 */
	public void makeRenderOnlySelection(ResourceDisplayRegion region)
	{
		setSelection(region, false, null);
	}

	/**
	 * Replaces the selected region with one a drag of the given kind produced.
	 */
	public void updateSelection(ResourceDisplayRegion region, SelectionKind kind)
	{
		setSelection(region, true, kind);
	}

	public void createAndShowSelectionActionMenu()
	{
		m_impl.createAndShowSelectionActionMenu();
	}

	/**
	 * Shows the actions for the selected text. A selection made by swiping to highlight goes straight
	 * to its Highlight action.
	 */
	public void showSelectionActionMenu(ResourceDisplayRegion region, TextSelectionData textSelectionData, IWordLookupFragment wordLookupFragment)
	{
		List<SelectionActionItem> items = m_impl.createSelectionActionItems(region, textSelectionData);
		if (m_highlightWhenMenuShown)
		{
			m_highlightWhenMenuShown = false;
			for (SelectionActionItem item : items)
			{
				if (item instanceof TextSelectionActionItem && ((TextSelectionActionItem) item).getTextResourceId() == R.string.selection_menu_highlight)
				{
					if (wordLookupFragment != null)
						wordLookupFragment.dismissWordLookup();
					item.run();
					return;
				}
			}
		}
		showActionMenu(region, items, wordLookupFragment);
	}

	/**
	 * Shows the actions for the highlights under a tap, followed by those of the selection.
	 */
	public void showHighlightActionMenu(ResourceDisplayRegion region, TextSelectionData textSelectionData, IWordLookupFragment wordLookupFragment)
	{
		List<NoteInfo> notes = textSelectionData.editNotes != null ? textSelectionData.editNotes : Collections.<NoteInfo>emptyList();
		List<SelectionActionItem> items = new ArrayList<>(m_impl.createHighlightActionItems(notes));
		items.addAll(m_impl.createSelectionActionItems(region, textSelectionData));
		showActionMenu(region, items, wordLookupFragment);
	}

	public ResourceView getActiveResourceView()
	{
		return (ResourceView) m_impl.getActiveRenderer();
	}

	public Point getResourcePoint(MotionEvent event)
	{
		return m_impl.getResourcePoint(event);
	}

	boolean hasInteractiveSelection()
	{
		return m_selectionDrawingInfo != null && m_interactive;
	}

	/**
	 * Which handle of the selection is at the point (content coordinates).
	 */
	int hitTestHandle(Point point)
	{
		if (!hasInteractiveSelection())
			return HANDLE_NONE;

		Point[] handles = getHandlePoints(m_selectionDrawingInfo.getRegion());
		if (handles == null)
			return HANDLE_NONE;

		int reach = m_handleRadius * 2;
		long startDistance = squaredDistance(point, handles[0]);
		long endDistance = squaredDistance(point, handles[1]);
		long reachSquared = (long) reach * reach;
		if (startDistance > reachSquared && endDistance > reachSquared)
			return HANDLE_NONE;
		return startDistance <= endDistance ? HANDLE_START : HANDLE_END;
	}

	/**
	 * Starts moving one handle; the other end of the selection stays put.
	 */
	void beginHandleDrag(int handle)
	{
		Rect[] rects = m_selectionDrawingInfo.getRegion().getRects();
		m_dragAnchor = handle == HANDLE_START ? getEndPoint(rects[rects.length - 1]) : getStartPoint(rects[0]);
		m_dragKind = SelectionKind.INTERACTIVE;
		m_impl.getSelectionPopup().hidePopup();
		m_impl.interceptTouchEvents(true);
	}

	/**
	 * Starts a selection dragged over the text from the point (content coordinates).
	 */
	void beginTouchDrag(Point start, SelectionKind kind)
	{
		m_impl.closeSelectionPopup();
		clearSelection();
		m_dragAnchor = start;
		m_dragKind = kind;
		m_impl.interceptTouchEvents(true);
	}

	void dragTo(Point point)
	{
		if (m_dragAnchor != null)
			m_impl.tryMoveSelectionEndpoints(m_dragAnchor, point, m_dragKind);
	}

	/**
	 * Ends a drag; the menu of the selection it made is shown.
	 */
	void endDrag()
	{
		m_dragAnchor = null;
		m_impl.interceptTouchEvents(false);
		if (hasSelection())
		{
			m_highlightWhenMenuShown = m_dragKind == SelectionKind.TOUCH_DRAG_HIGHLIGHT;
			m_impl.createAndShowSelectionActionMenu();
		}
	}

	void interceptTouchEvents(boolean intercept)
	{
		m_impl.interceptTouchEvents(intercept);
	}

	private void setSelection(ResourceDisplayRegion region, boolean interactive, SelectionKind kind)
	{
		if (region == null || region.getRects() == null || region.getRects().length == 0)
		{
			clearSelection();
			return;
		}

		m_selectionDrawingInfo = new SelectionDrawingInfo(region);
		m_interactive = interactive;
		m_kind = kind;
		redraw();
	}

	private void redraw()
	{
		// Nothing drawn and nothing to draw: the panel's views need not be there.
		if (m_selectionDrawingInfo == null && m_drawnView == null)
			return;

		ResourceView view = getActiveResourceView();
		if (m_drawnView != null && m_drawnView != view)
			m_drawnView.clearSelectionDrawing();
		m_drawnView = view;
		if (view == null)
			return;

		if (m_selectionDrawingInfo == null)
		{
			view.clearSelectionDrawing();
			m_drawnView = null;
			return;
		}

		ResourceDisplayRegion region = m_selectionDrawingInfo.getRegion();
		int color = !m_interactive ? RENDER_ONLY_COLOR : m_kind == SelectionKind.TOUCH_DRAG_HIGHLIGHT ? HIGHLIGHT_DRAG_COLOR : SELECTION_COLOR;
		view.setSelectionDrawing(region.getRects(), m_interactive ? getHandlePoints(region) : null, m_handleRadius, color);
	}

	private void showActionMenu(ResourceDisplayRegion region, List<SelectionActionItem> items, IWordLookupFragment wordLookupFragment)
	{
		SelectionActionPopup popup = m_impl.getSelectionPopup();
		Rect resourceScreenRect = m_impl.getResourceScreenRect();
		Rect selectionScreenRect = new Rect(region.getBoundingRect());
		ResourceView view = getActiveResourceView();
		selectionScreenRect.offset(resourceScreenRect.left + (view != null ? view.getBitmapPaddingLeft() : 0), resourceScreenRect.top);
		popup.show(items, selectionScreenRect);

		if (wordLookupFragment != null)
		{
			wordLookupFragment.setPopup(popup);
			// The overlay goes to the half of the screen away from the selection.
			Activity activity = m_impl.getActivity();
			View decorView = activity != null ? activity.getWindow().getDecorView() : null;
			int screenHeight = decorView != null ? decorView.getHeight() : resourceScreenRect.bottom;
			wordLookupFragment.setGravity(selectionScreenRect.centerY() < screenHeight / 2 ? Gravity.BOTTOM : Gravity.TOP);
			wordLookupFragment.setHeight(screenHeight);
		}
	}

	/**
	 * The start and end handles: under the start of the first line and the end of the last.
	 */
	private Point[] getHandlePoints(ResourceDisplayRegion region)
	{
		Rect[] rects = region.getRects();
		if (rects == null || rects.length == 0)
			return null;

		Rect first = rects[0];
		Rect last = rects[rects.length - 1];
		Point start = new Point(m_isRightToLeft ? first.right : first.left, first.bottom + m_handleRadius);
		Point end = new Point(m_isRightToLeft ? last.left : last.right, last.bottom + m_handleRadius);
		return new Point[] { start, end };
	}

	private Point getStartPoint(Rect firstRect)
	{
		return new Point(m_isRightToLeft ? firstRect.right - 1 : firstRect.left + 1, firstRect.centerY());
	}

	private Point getEndPoint(Rect lastRect)
	{
		return new Point(m_isRightToLeft ? lastRect.left + 1 : lastRect.right - 1, lastRect.centerY());
	}

	private static long squaredDistance(Point a, Point b)
	{
		long dx = a.x - b.x;
		long dy = a.y - b.y;
		return dx * dx + dy * dy;
	}
}

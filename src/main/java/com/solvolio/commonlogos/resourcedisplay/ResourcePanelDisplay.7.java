package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.common.base.Objects;
import com.solvolio.commonlogos.ArticleResourceLocation;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.HeadwordResourceLocation;
import com.solvolio.commonlogos.HistoryOptions;
import com.solvolio.commonlogos.IndexedOffsetResourceLocation;
import com.solvolio.commonlogos.LoadedPositionResourceLocation;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ReadingPaneLocation;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.ReferenceFeatureLocation;
import com.solvolio.commonlogos.RelativePositionResourceLocation;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.ResourcePositionResourceLocation;
import com.solvolio.commonlogos.SavedPositionsManager;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.audio.IReadAlongResourceManager;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.commonlogos.search.ReferenceRange;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.datatypes.IPageReference;
import com.solvolio.digitallibrary.DisplayDirection;
import com.solvolio.digitallibrary.KeyLinkError;
import com.solvolio.digitallibrary.KeyLinkManager;
import com.solvolio.digitallibrary.KeyLinkRequest;
import com.solvolio.digitallibrary.KeyLinkResult;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourcePositionLoadException;
import com.solvolio.digitallibrary.ResourceRelativePositionIndex;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

import java.io.Closeable;
import java.util.List;

public final class ResourcePanelDisplay implements Closeable {

  private final IResourcePanelDisplayParent m_panelParent;
  private final IResourcePanelDisplayFragment m_panelFragment;
  private final ReadingPanelBackHistoryManager m_panelHistoryManager;
  
  private final Context m_applicationContext;
  private final Resource m_resource;
  private boolean m_contentWorking;
  private boolean m_contentShowWorkingIndicator;
  
  private ViewFlipper m_flipperView;
  private ResourcePositionData m_positionData;

  private List<Milestone> m_visibleMilestones;

  private final SettingsModel m_settingsModel;

  private boolean m_closed;

  private ResourceDisplay m_resourceDisplay;
  private final QueuedAsyncTaskRunner<AsyncWorkUnit<?>> m_historyRunner;

  /**
   * Indicates that the fragment lifecycle state changed while content work was in progress.
   * Reset whenever the working state changes.
   */
  private boolean m_activityChangedWhileContentWorking;
  private String m_headerPageText;
  private String m_headerMilestoneText;
  private boolean m_ignoreAudioMarks;
  private IReadAlongResourceManager m_readAlongResourceManager;
  private String m_worksheetSectionId;

  /**
   * Data passed to {@link #completeNavigation(NavigationCompletionData)}.
   */
  private class NavigationCompletionData {
    /**
     * When set, completeNavigation skips position upload, header, audio, history and navigated
     * events.
     */
    final boolean cancelled;

    final boolean wasInitialNavigation;

    final ReadingPanelNavigationArguments navigationArguments;

    final ResourceLocationRequirement locationRequirement;

    final NavigationBackgroundResult result;

    public NavigationCompletionData(
        boolean cancelled,
        boolean wasInitialNavigation,
        ReadingPanelNavigationArguments navigationArguments,
        ResourceLocationRequirement locationRequirement,
        NavigationBackgroundResult result) {
      this.cancelled = cancelled;
      this.wasInitialNavigation = wasInitialNavigation;
      this.navigationArguments = navigationArguments;
      this.locationRequirement = locationRequirement;
      this.result = result;
    }
  }

  /** The completed result of the background navigation work. */
  private static class NavigationBackgroundResult {
    /** True if the panel successfully navigated to some position in the resource. */
    public final boolean successfullyNavigated;

    /** True if the panel successfully navigated to the exact position requested. */
    public final boolean successfullyNavigatedToRequestedLocation;

    /** The position data after navigation. */
    public final ResourcePositionData positionData;

    public NavigationBackgroundResult(
        boolean successfullyNavigated,
        boolean successfullyNavigatedToRequestedLocation,
        ResourcePositionData positionData) {
      this.successfullyNavigated = successfullyNavigated;
      this.successfullyNavigatedToRequestedLocation = successfullyNavigatedToRequestedLocation;
      this.positionData = positionData;
    }

    /**
     * True only when position data exists and holds a position.
     */
    public boolean hasPosition() {
      return positionData != null && positionData.getPosition() != null;
    }
  }

  /**
   * Converts a feature location into a position in this resource. Returns null when the location
   * type is not handled, refers to another resource, or the lookup fails. Indexed offsets are
   * resolved with WorkState.NONE, while article and relative lookups receive the caller's
   * workState.
   */
  private ResourcePosition convertLocationToResourcePosition(
      FeatureLocation location, WorkState workState) {
    long convertStart = System.currentTimeMillis();
    ResourcePosition outPosition = null;
    
    if (location instanceof LoadedPositionResourceLocation) {
      LoadedPositionResourceLocation loadedLocation = (LoadedPositionResourceLocation)location;
      Log.i("ResourcePanelDisplay", "ResourceLocation is a loaded position: " + loadedLocation.position);
      outPosition = loadedLocation.position;
    } else if (location instanceof IndexedOffsetResourceLocation) {
      IndexedOffsetResourceLocation indexedLocation = (IndexedOffsetResourceLocation)location;
      Log.i("ResourcePanelDisplay", "ResourceLocation is an indexedOffset position: " + indexedLocation.indexedOffset);
      
      // Offsets, saved positions and articles only apply to this resource. A location for any
      // other resource id is left unconverted.
      if (m_resource.getResourceId().equals(indexedLocation.resourceId)) {
        outPosition = m_resource.createPositionFromIndexedOffset(indexedLocation.indexedOffset, WorkState.NONE);
      }   
    } else if (location instanceof ResourcePositionResourceLocation) {
      ResourcePositionResourceLocation savedLocation = (ResourcePositionResourceLocation)location;
      Log.i("ResourcePanelDisplay", "ResourceLocation is a saved position: resId=" + savedLocation.resourceId + ", pos=" + savedLocation.position);
      
      if (m_resource.getResourceId().equals(savedLocation.resourceId)) {
        outPosition = m_resource.loadPositionFromString(savedLocation.position);
      }
    } else if (location instanceof ArticleResourceLocation) {
      ArticleResourceLocation articleLocation = (ArticleResourceLocation)location;
      Log.i("ResourcePanelDisplay", "ResourceLocation is an article: resId=" + articleLocation.resourceId + ", artId=" + articleLocation.articleId);
      
      if (m_resource.getResourceId().equals(articleLocation.resourceId)) {
        outPosition = m_resource.findDisplayArticlePosition(articleLocation.articleId, workState);
      }
    } else if (location instanceof RelativePositionResourceLocation) {
      RelativePositionResourceLocation relativeLocation =
          (RelativePositionResourceLocation)location;
      Log.i("ResourcePanelDisplay", "ResourceLocation is a relative position: " +
          relativeLocation.relativePosition);
      
      // Without a relative position index, the location stays unconverted.
      if (getRelativePositionIndex() != null) {
        ResourceRelativePositionIndex index = getRelativePositionIndex();
        if (index != null) {
          outPosition =
              index.getPosition(relativeLocation.relativePosition, workState);
        }
      }
    } else if (location instanceof ReferenceFeatureLocation) {
      ReferenceFeatureLocation referenceLocation = (ReferenceFeatureLocation)location;
      Log.i("ResourcePanelDisplay", "ResourceLocation is a reference: " + referenceLocation.reference.saveToString());
      
      KeyLinkManager keyLinkMan = LogosServices.getKeyLinkManager(m_applicationContext);
      KeyLinkResult result = keyLinkMan.keyLink(
          new KeyLinkRequest(
              referenceLocation.reference, m_resource, true, false, m_resource));
      // Only a successful key link that yields a text range counts. The panel goes to the start of
      // that range.
      if (result != null &&
          result.getError() == KeyLinkError.SUCCESS && result.getTextRange() != null) {
        outPosition = result.getTextRange().getStart();
      }
    } else if (location instanceof HeadwordResourceLocation) {
      HeadwordResourceLocation headwordLocation = (HeadwordResourceLocation)location;
      Log.i("ResourcePanelDisplay", "ResourceLocation is a headword: " + headwordLocation.headword);
      
      KeyLinkManager keyLinkMan = LogosServices.getKeyLinkManager(m_applicationContext);
      KeyLinkResult result = keyLinkMan.keyLink(
          new KeyLinkRequest(m_resource, headwordLocation.headword, null));
      if (result != null &&
          result.getError() == KeyLinkError.SUCCESS && result.getTextRange() != null) {
        outPosition = result.getTextRange().getStart();
      }
    }
    
    if (outPosition != null) {
      Log.i("ResourcePanelDisplay", "Converted location to position: " + outPosition);
    } else {
      Log.w("ResourcePanelDisplay", "Could not convert location to position");
    }
    
    // This log line dereferences m_resourceDisplay, so the method must only run once the display
    // has been set.
    Log.d(
        "ResourcePanelDisplay",
        hashCode()
            + " (LRD="
            + m_resourceDisplay.hashCode()
            + ", closed="
            + m_closed
            + ")"
            + " convertLocationToResourcePosition took "
            + (System.currentTimeMillis()-convertStart)
            + "ms");
    return outPosition;
  }
  
  /**
   * Uploads the position, updates the header and audio, creates history items, and raises
   * navigated events.
   */
  private void completeNavigation(NavigationCompletionData completionData) {
    long completionStart = System.currentTimeMillis();

    // The position upload, header and audio are only touched after a non-cancelled, successful
    // navigation.
    if (!completionData.cancelled && completionData.result.successfullyNavigated) {
      Log.d("ResourcePanelDisplay", "completeNavigation: uploadLastPositionSoon");
      uploadLastPositionSoon();
      Log.d("ResourcePanelDisplay", "completeNavigation: updateHeader");
      updateHeader();

      Log.d("ResourcePanelDisplay", "completeNavigation: audio");
      // Narration starts only when this resource is the one waiting to be played.
      boolean startNarrating =
          Objects.equal(
              m_resource.getResourceId(), m_readAlongResourceManager.pendingPlaySurfaceResourceId());
      boolean hasPosition = m_positionData != null && m_positionData.getPosition() != null;
      boolean canPlayAudio =
          startNarrating && m_readAlongResourceManager.isAudioAvailable(m_resource.getResourceId());
      // While audio marks are ignored and the listener is still connected, audio follows the
      // panel's navigation without starting playback.
      boolean boundToPanel =
          m_ignoreAudioMarks && m_readAlongResourceManager.isConnectedToAudio(m_audioMarkListener);
      if (hasPosition && (boundToPanel || canPlayAudio)) {
        try {
          Log.d("ResourcePanelDisplay", "completeNavigation: navigateAudio()");
          m_readAlongResourceManager.navigateAudio(
              m_audioMarkListener, m_positionData.getPosition().getIndexedOffset(), canPlayAudio);
        } catch (ResourcePositionLoadException e) {
          Log.w("ResourcePanelDisplay", e);
          Toast.makeText(m_applicationContext, R.string.error_loading_audio, Toast.LENGTH_SHORT)
              .show();
        }
        // Cleared so the pending play request starts narration only once.
        if (canPlayAudio) {
          m_readAlongResourceManager.setPendingPlaySurfaceResourceId(null);
        }
        // Reset even when loading audio threw, because it sits outside the try block.
        m_ignoreAudioMarks = false;
      }
    }

    // History and navigated events run for failed navigations too. Only cancellation suppresses
    // them.
    if (!completionData.cancelled) {
      Log.d("ResourcePanelDisplay", "completeNavigation: updateHistory");
      updateHistory(completionData.navigationArguments, completionData.result.successfullyNavigated);
      Log.d("ResourcePanelDisplay", "completeNavigation: onNavigated");
      onNavigated(
          completionData.navigationArguments,
          completionData.result.successfullyNavigated,
          completionData.result.successfullyNavigatedToRequestedLocation,
          completionData.wasInitialNavigation,
          completionData.locationRequirement,
          completionData.navigationArguments.getNavigationSource().isLikePageTurn());

      // User visual filters are loaded once, after the first successful navigation.
      if (completionData.wasInitialNavigation && completionData.result.successfullyNavigated) {
        Log.d("ResourcePanelDisplay", "completeNavigation: ensureUserVisualFiltersLoaded");
        ensureUserVisualFiltersLoaded();
      }
    }

    Log.d("ResourcePanelDisplay", "completeNavigation took " + (System.currentTimeMillis() - completionStart) + "ms");
  }

  private void onNavigated(
      ReadingPanelNavigationArguments panelNavigationArguments,
      boolean success,
      boolean successfullyNavigatedToRequestedLocation,
      boolean wasInitialNavigation,
      ResourceLocationRequirement locationRequirement,
      boolean isPageTurn) {
    // Throws if the display has already been closed.
    verifyNotClosed();
    if (success) {
      updateTrackedPosition();
      ReadingPaneLocation location = new ReadingPaneLocation(m_resource.getResourceId(), getSavedPosition(), m_panelFragment.getBestReferenceForPaneLocation());
      m_panelParent.onPanelLocationChanged(panelNavigationArguments, location);
    }

    // The failure toast appears only when the exact location was required, was missed, and the
    // request was not a page turn. It is also suppressed when the parent fragment's view has no
    // visible area on screen. The cast requires the parent to be a Fragment.
    if (locationRequirement == ResourceLocationRequirement.REQUIRED &&
        !successfullyNavigatedToRequestedLocation && !isPageTurn) {
      Fragment parentFragment = (Fragment) m_panelParent;
      if (parentFragment != null && parentFragment.getView().getGlobalVisibleRect(new Rect())) {
        Toast.makeText(m_applicationContext, R.string.navigation_failed, Toast.LENGTH_SHORT).show();
      } else {
        Log.d("ResourcePanelDisplay", "Failed to navigate, but view is not visible.");
      }
    }
  }

  private void updateHistory(
      ReadingPanelNavigationArguments navigationArguments,
      boolean navigationSuccessful) {
    // EXCLUDE skips both the global history entry and the panel's back items.
    if (navigationArguments.getHistoryOptions() == HistoryOptions.EXCLUDE) {
      return;
    }
    
    // Only create history items when the parent wants them.
    if (!m_panelParent.createsResourceHistoryItems())
      return;
    
    boolean isPageTurn = navigationArguments.getNavigationSource().isLikePageTurn();
    
      // A global history entry is made only for INCLUDE on success. Other non-EXCLUDE options
      // still update back items below.
      if (navigationSuccessful) {
        if (navigationArguments.getHistoryOptions() == HistoryOptions.INCLUDE) {
          final String resourceId = m_resource.getResourceId();
          // The reference is read here on the calling thread before the work is queued. The
          // background task then records the range that was visible at completion time.
          final IBibleReference reference = getVisibleBibleReferenceRange();
          m_historyRunner.submit(
              new AsyncWorkUnit<Void>() {
                @Override
                protected Void doInBackground() {
                  // Only navigations with a visible Bible reference range are written to history
                  // and saved positions.
                  if (reference != null) {
                    LogosServices.getHistoryManager(m_applicationContext)
                        .addReferenceItem(
                            resourceId,
                            reference,
                            isPageTurn
                                || navigationArguments
                                    .getNavigationSource()
                                    .isLikeLinkPanelPageTurn());
                    SavedPositionsManager.getInstance().updateItem(reference);
                  }
                  return null;
                }

                @Override
                public String toString() {
                  return "UpdateHistory";
                }
              });
        }
      }

      // The last back item may be of another panel type. Only a ResourcePanelHistoryItem is
      // compared against.
      ResourcePanelHistoryItem lastBackItem = null;

      ReadingPanelHistoryItem backItem =
          m_panelHistoryManager.findLastBackHistoryItemForWorksheetSection(m_worksheetSectionId);
      if (backItem instanceof ResourcePanelHistoryItem) {
        lastBackItem = (ResourcePanelHistoryItem) backItem;
      }

      // Without a saved position string there is nothing to return to, so no back item is touched.
      String location = getSavedPosition();

      // Don't create back items if we don't have the panel in a sane location
      if (location != null) {
        String lastSearchQuery = lastBackItem != null ? lastBackItem.getInlineSearchQuery() : null;
        String inlineSearchQuery = m_panelFragment.getInlineSearchQuery();
        String lastSearchRangeTitle =
            lastBackItem != null ? lastBackItem.getInlineSearchreferenceRangeTitle() : null;
        String inlineSearchRangeTitle = getInlineSearchReferenceRangeTitle();
        boolean isInlineSearch = inlineSearchQuery != null;
        // A null query or title matches null, so two plain navigations with no search count as
        // unchanged.
        boolean isSearchChanged =
            !(Objects.equal(lastSearchQuery, inlineSearchQuery)
                && Objects.equal(lastSearchRangeTitle, inlineSearchRangeTitle));

        // Same position and same inline search as the last back item, so that item is updated in
        // place instead of adding a new one. It stays a page turn only if both it and this
        // navigation were page turns, so one non-page-turn visit to the position clears the flag.
        if (navigationSuccessful
            && lastBackItem != null
            && Objects.equal(lastBackItem.getResourcePosition(), location)
            && !isSearchChanged) {
          // Same position, so replace the item
          lastBackItem.replaceIsPageTurn(lastBackItem.isPageTurn() && isPageTurn);
          m_panelHistoryManager.applyBackHistory();
        } else {
          // Remove the last item if this is another page turn (the same position would have been
          // replaced) or the same inline search
          if (navigationSuccessful
              && lastBackItem != null
              && ((lastBackItem.isPageTurn() && isPageTurn)
                  || (lastBackItem.getNavigationSource().isLikeLinkPanelPageTurn()
                      && navigationArguments
                          .getNavigationSource()
                          .isLikeLinkPanelPageTurn())
                  || (isInlineSearch && !isSearchChanged))) {
            // Collapses consecutive page turns, consecutive link-panel page turns, or a repeat of
            // the same inline search into a single back entry. The new item created below takes
            // the removed item's place.
            m_panelHistoryManager.removeBackHistoryItem(lastBackItem);
          }

          // Create the item if navigation succeeded or there is no resource display yet
          if (navigationSuccessful || m_resourceDisplay == null) {
            ResourcePanelHistoryItem item =
                new ResourcePanelHistoryItem(
                    getHistoryTitle(),
                    m_worksheetSectionId,
                    navigationArguments.getNavigationId(),
                    navigationArguments.getNavigationSource(),
                    m_resource.getResourceId(),
                    location,
                    isPageTurn,
                    m_panelFragment.getInlineSearchQuery(),
                    getInlineSearchReferenceRangeTitle());
            m_panelHistoryManager.submitBackHistoryItem(item);

            // Failed navigations get only a back item, never a global history entry.
            if (navigationSuccessful
                && navigationArguments.getHistoryOptions() == HistoryOptions.INCLUDE) {
              LogosServices.getHistoryManager(m_applicationContext).submitHistoryItemAsync(item);
            }
          }
        }
      }
  }

  private String getInlineSearchReferenceRangeTitle() {
    ReferenceRange referenceRange = m_panelFragment.getInlineSearchReferenceRange();
    if (referenceRange != null) {
      return referenceRange.getDisplayableTitle();
    }
    return null;
  }

  private void setWorking(boolean working) {
    setWorking(working, true, true);
  }

  private void setWorking(boolean working, boolean showSpinner, boolean delayWorkingIndicator) {
    // Work is done when the working state flips, or when work continues but the spinner choice
    // changes. When work stops, showSpinner is not consulted.
    if (working != m_contentWorking || (working && showSpinner != m_contentShowWorkingIndicator)) {

      if (working != m_contentWorking) {
        // Reset the lifecycle flag whenever the working state changes.
        m_activityChangedWhileContentWorking = false;
        m_contentWorking = working;
      }

      // Stopping work always hides the indicator.
      boolean showWorking = working && showSpinner;

      m_contentShowWorkingIndicator = showWorking;
      m_panelFragment.onShowPanelWorkIndicator(showWorking, delayWorkingIndicator);
    }
  }

  private void flipPage(DisplayDirection direction) {
    if (!m_settingsModel.getIsScrollingReadView()) {
      if (direction == DisplayDirection.BACKWARD) {
        m_flipperView.setInAnimation(m_applicationContext, R.anim.slide_in_left);
        m_flipperView.setOutAnimation(m_applicationContext, R.anim.slide_out_right);

        m_flipperView.showPrevious();
      } else {
        m_flipperView.setInAnimation(m_applicationContext, R.anim.slide_in_right);
        m_flipperView.setOutAnimation(m_applicationContext, R.anim.slide_out_left);

        m_flipperView.showNext();
      }
    } else {
      // In scrolling mode the displayed child scrolls down by 300 pixels, and direction is not
      // consulted.
      m_flipperView.getChildAt(m_flipperView.getDisplayedChild()).scrollBy(0, 300);
    }
  }

  private void updateHeader() {
    IDataTypeReference headerRef = getVisibleBibleReferenceRange();
    IPageReference firstRef = null;
    IPageReference lastRef = null;
    // Page milestones are only scanned when no Bible reference is visible. firstRef is the first
    // page milestone, and lastRef ends up as the last one after it.
    if (headerRef == null && getHasPageMilestones()) {
      for (Milestone mile : m_visibleMilestones) {
        if (mile.reference instanceof IPageReference
            && mile.reference.getDataType().getName().equals("page")) {
          if (firstRef == null) {
            firstRef = (IPageReference) mile.reference;
          } else {
            lastRef = (IPageReference) mile.reference;
          }
        }
      }
    }

    // Subtitle fallback order is Bible reference, then article title, then an empty string.
    if (headerRef != null) {
      m_headerMilestoneText = headerRef.renderCurrentLocalePlainText();
    } else if (m_positionData != null) {
      m_headerMilestoneText = m_positionData.getArticleTitle();
    } else {
      m_headerMilestoneText = "";
    }
    
    m_panelFragment.setSubtitle(m_headerMilestoneText);

    // When a Bible reference is visible, both refs stay null. The page text then becomes empty and
    // the existing footer text is left as it was.
    if (getHasPageMilestones()) {
      String pageText = null;

      // A range is built only when the last page differs from the first, for example pages 12 and
      // 15. Otherwise, or if the range cannot be built, the first page alone is shown.
      if (lastRef != null && !lastRef.equals(firstRef)) {
        IDataTypeReference ref =
            CommonDataTypes.getInstance()
                .getPageDataType()
                .tryCreateReferenceRange(firstRef, lastRef);

        if (ref != null) {
          pageText = ref.renderCurrentLocalePlainTextShort();
        }
      }

      if (pageText == null && firstRef != null) {
        pageText = firstRef.renderCurrentLocalePlainTextShort();
      }

      m_headerPageText = pageText != null ? pageText : "";

      View v =
          m_flipperView.getChildAt(m_flipperView.getDisplayedChild());
      // Empty page text leaves the footer views unchanged.
      if (v != null && m_headerPageText != null && m_headerPageText.length() > 0) {
        TextView pageRangeTextView = v.findViewById(R.id.read_display_page_range);
        pageRangeTextView.setText(m_headerPageText);
        // Size the footer to fit the page range text
        View footerLayout = v.findViewById(R.id.footer_layout);
        final ConstraintLayout.LayoutParams layoutParams =
            (ConstraintLayout.LayoutParams) footerLayout.getLayoutParams();
        // Footer height is the text size rounded plus 10 pixels. For example, a 37.5 text size
        // gives 38 + 10 = 48.
        layoutParams.height = Math.round(pageRangeTextView.getTextSize()) + 10;
        footerLayout.setLayoutParams(layoutParams);
      }
    }
  }
}

package com.solvolio.commonlogos.resourcedisplay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.ISharedProductConfiguration;
import com.solvolio.commonlogos.IViewMediaManager;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.commonlogos.OpenLocation;
import com.solvolio.commonlogos.audio.IAudioController;
import com.solvolio.commonlogos.audio.SingleTrackAudioDataSource;
import com.solvolio.commonlogos.audio.SingleTrackAudioRequest;
import com.solvolio.commonlogos.communitynotes.CommunityNoteEmbeddedResourceDisplayUri;
import com.solvolio.commonlogos.documents.IPopupNote;
import com.solvolio.commonlogos.guides.TopicGuideKey;
import com.solvolio.commonlogos.notes.NoteEmbeddedResourceDisplayUri;
import com.solvolio.commonlogos.reading.GuidePanelArguments;
import com.solvolio.commonlogos.reading.ReadingFragmentInterface;
import com.solvolio.commonlogos.reading.ReadingPanelKind;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.ReadingPlanEmbeddedResourceDisplayUri;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayLinkType;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourcePositionLoadException;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.SharedResourceDisplayTrackerUtility;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.LogosUri;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.IntentUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ResourcePanelDisplay implements Closeable {
    // Captures each bracketed "[...]" part of an MCI window command.
    private static final Pattern MCIWINDOW_PATTERN = Pattern.compile(".*?(\\[.*?\\])", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Matches only a whole link of the form GoToURL("..."). Group 1 is everything between the
     * first quote and the closing "), so GoToURL("abc") yields abc.
     */
    private static final Pattern GO_TO_URL_PATTERN = Pattern.compile("^(?:GoToURL\\(\\\")(.*)(?:\\\"\\))$");
    private final Resource m_resource;
    private final IResourcePanelDisplayParent m_panelParent;
    private final IResourcePanelDisplayFragment m_panelFragment;
    private final Context m_applicationContext;
    private ResourceDisplay m_resourceDisplay;
    private List<Milestone> m_visibleMilestones;
    private final ISharedProductConfiguration m_productConfiguration;

    private IAudioController m_audioController;

    enum ReadAsyncWorkKind {
        Draw,
        Initialize,
        Navigate,
        Hit,
        Update,
        UpdatePosition,
        Reload,
        UpdateMargins,
        UpdateSelection,
        UpdateSelectionActionMenu,
        ObtainContent
    }

    private boolean m_initializedRenderer;
    private boolean m_hasRenderer;
    private boolean m_failedDisplay;
    private boolean m_contentWorking;
    private ResourcePositionData m_positionData;

    private IndexedLengthScrollProvider m_scrollProvider;
    private boolean m_finishedInitializingResourceDisplay;

    private boolean m_closing;
    private boolean m_closed;

    private final WorkState m_closedWorkState;

    private VerseMapDataLoadTask m_verseMapDataAsyncLoader;

    /**
     * Loads the verse map only for resources with Bible milestones, while the relative position
     * index is loaded in every case. Both results are written to fields from the background
     * thread.
     */
    private final class VerseMapDataLoadTask extends OurAsyncTask<Void, Void, Void> {
        public VerseMapDataLoadTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (getHasBibleMilestones()) {
                m_verseMapData = m_resource.loadVerseMap(WorkState.NONE);
            }
            m_relativePositionIndex = m_resource.loadRelativePositionIndex(WorkState.NONE);

            return null;
        }
    }

    /**
     * Dispatches on the subtype of the link URI; types not listed here are ignored.
     */
    private void handleEmbeddedResourceDisplayUri(EmbeddedResourceDisplayUri uri, Rect anchorRect) {
        if (uri instanceof CommunityNoteEmbeddedResourceDisplayUri) {
            CommunityNoteEmbeddedResourceDisplayUri communityNoteUri = (CommunityNoteEmbeddedResourceDisplayUri)uri;

            // A reference takes precedence over an offset, and a community note link with neither
            // does nothing.
            if (communityNoteUri.getReference() != null) {
                List<IDataTypeReference> versesForResource = Milestone.toCommunityNotesReferences(m_visibleMilestones);
                IDataTypeReference reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
                        .tryLoadReference(communityNoteUri.getReference());
                Log.i("ResourcePanelDisplay", "Showing community note info for reference " + reference);
                m_panelParent.showCommunityNotesSidePanel(new ReferenceCommunityNotesRequest(m_resource, versesForResource, reference));
            }
            else if (communityNoteUri.getOffset() != null){
                int offset = communityNoteUri.getOffset();
                Log.i("ResourcePanelDisplay", "Showing community note info for note at offset " + offset);
                m_panelParent.showCommunityNotesSidePanel(new ResourceOffsetCommunityNotesRequest(m_resource, offset));
            }
        }
        else if (uri instanceof NoteEmbeddedResourceDisplayUri) {
            NoteEmbeddedResourceDisplayUri noteUri = (NoteEmbeddedResourceDisplayUri) uri;
            IPopupNote note = LogosServices.getNotesToolManager().getPopupNote(noteUri.getNoteId());
            Log.i("ResourcePanelDisplay", "Showing popup preview for note id " + noteUri.getNoteId());
            showPopupNote(note, anchorRect);
        }
        else if (uri instanceof ReadingPlanEmbeddedResourceDisplayUri) {
            ReadingPlanEmbeddedResourceDisplayUri readingPlanUri = (ReadingPlanEmbeddedResourceDisplayUri) uri;
            Log.i("ResourcePanelDisplay", "Marking reading plan session as read " + readingPlanUri.getSessionIndex());
            LogosServices.getReadingPlanManager(ApplicationUtility.getApplicationContext()).markReadingPlan(readingPlanUri.getDocumentId(), readingPlanUri.getSessionIndex());
        }
        else if (uri instanceof ResourceLocationEmbeddedResourceDisplayUri) {
            ResourceLocationEmbeddedResourceDisplayUri resourceLocationUri = (ResourceLocationEmbeddedResourceDisplayUri) uri;

            Uri resolvedUri = LogosUriUtility.createBestLogosUri(resourceLocationUri.getResourceId(), resourceLocationUri.getPosition(), resourceLocationUri.getReference());
            // If no URI can be built from the id, position and reference, the link does nothing.
            if (resolvedUri != null) {
                Log.i("ResourcePanelDisplay", "Navigating to logos res uri " + resolvedUri);
                m_panelParent.makePendingRequest(new ReadingFeatureArguments(resolvedUri));
            }
        }
    }

    /**
     * Checks run in a fixed order. A GoToURL(...) match is always marked handled, so the MCIWindow
     * and GoToToday checks only run for links that do not match that pattern.
     */
    private boolean onCommandLinkClicked(String linkLogosResId, String linkUrl, String displayedText) {
        String url = null;
        boolean handled = false;

        Matcher gotoUrlMatcher = GO_TO_URL_PATTERN.matcher(linkUrl);
        if(gotoUrlMatcher.matches()) {
            url = gotoUrlMatcher.group(1);
            Log.d("ResourcePanelDisplay", "Command link clicked: " + url);
            final Uri urlUri = Uri.parse(url);
            // The hosting activity must implement ReadingFragmentInterface, otherwise the cast
            // throws ClassCastException.
            if(urlUri != null && "logos4".equals(urlUri.getScheme())) {
                final Activity activity = m_panelFragment.getActivity();
                handled = ((ReadingFragmentInterface)activity).handleLogos4Uri(urlUri);
            }
            else if(urlUri != null && "ref.ly".equalsIgnoreCase(urlUri.getHost())) {
                Uri logosUri = LogosUriUtility.createLogosUriFromReflyUri(urlUri);
                handled = onLogosLinkClicked(linkLogosResId, new LogosUri(logosUri), displayedText);
            }

            // Also reached when the logos4 or ref.ly handler returns false, so every matched
            // GoToURL link ends up handled, at worst by opening the raw URL in a browser.
            if(!handled) {
                IntentUtility.openUrlInBrowser(m_panelFragment.getActivity(), url);
                handled = true;
            }
        }

        // This branch never sets handled, so after starting media the GoToToday check still runs
        // and the method can return false.
        if(!handled && linkUrl.contains("MCIWindow")) {
            // This tends to be an MCI window embed.

            boolean autostart = false;
            String caption = "";
            String fileName = null;

            List<String> parts = Lists.newArrayList();
            // For "MCIWindow [autostart][caption Intro][%clip.mp3]" the parts are "[autostart]",
            // "[caption Intro]" and "[%clip.mp3]", so fileName becomes "clip.mp3".
            Matcher m=MCIWINDOW_PATTERN.matcher(linkUrl);
            while (m.find()) {
                parts.add(m.group(1));
            }

            for(String part: parts) {
                if(part.equals("[autostart]")) {
                    autostart = true;
                }
                else if(part.startsWith("[caption ")) {
                    // Remove the "[caption " and trailing "]".
                    caption = part.substring("[caption ".length(), part.length() - 1);
                }
                else if(part.startsWith("[%")) {
                    // Remove the "[%" and trailing "]".
                    fileName = part.substring(2, part.length() - 1);
                }
            }

            // Only names starting with "http" are played, which covers https as well. Local names
            // such as "clip.mp3" are only logged.
            if(fileName != null && fileName.startsWith("http")) {
                // It's a URL. Let's try to figure out how to play it back.
                if (FileUtility.hasAudioExtension(fileName)) {
                    // Audio is chosen by file extension and goes to m_audioController, which must
                    // be set by then.
                    SingleTrackAudioDataSource featureAudioTrack = new SingleTrackAudioDataSource(fileName, caption, m_resource.getResourceId());
                    SingleTrackAudioRequest request = new SingleTrackAudioRequest(autostart);
                    m_audioController.requestNavigation(featureAudioTrack, request);
                }
                else {
                    // Anything that is not audio goes to the media viewer, and nothing happens if
                    // no view media manager is available.
                    IViewMediaManager viewMediaManager = LogosServices.getViewMediaManager(ApplicationUtility.getApplicationContext());
                    if (viewMediaManager != null) {
                        viewMediaManager.startViewMediaActivity(m_panelFragment.getActivity(), m_resource.getResourceId(), new LogosUri(fileName),
                                null, null, null, null, m_resource.getDrmRestrictions(null));
                    }
                }
            }
            else {
                Log.i("ResourcePanelDisplay", "Not playing back media embedded in a resource yet. caption: " + caption + " url:" + fileName);
            }
        }

        if(!handled && linkUrl.contains("GoToToday")) {
            goToToday();

            handled = true;
        }

        return handled;
    }

    /**
     * Every branch marks the link handled, so this always returns true. That includes the cases
     * where the activity is gone, the topic guide is not in the product, the reference does not
     * load, or no map id is given.
     */
    private boolean onLogosLinkClicked(final String linkLogosResId, final LogosUri url, final String displayedText) {
        Log.d("ResourcePanelDisplay", "Logos link clicked: " + url.toString() + ", " + url.getScheme() + ", " + url.getSegment());
        final boolean handled;
        final String basePath = url.getSegment();

        if("Places".equals(basePath)) {
            final Activity activity = m_panelParent.getActivity();
            if(activity != null) {
                final IViewMediaManager viewMediaManager = LogosServices.getViewMediaManager(ApplicationUtility.getApplicationContext());
                viewMediaManager.startViewMediaActivity(activity, linkLogosResId, url, null, null, displayedText, null, m_resource.getDrmRestrictions(null));
            }

            handled = true;
        }
        else if("Topic Guide".equals(url.getParameters().get("t"))) {
            if (m_productConfiguration.getGuides().contains(ISharedProductConfiguration.ProductConfigurationGuide.TOPIC_GUIDE)) {
                String referenceSt = url.getParameters().get("ref");
                IDataTypeReference reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
                        .tryLoadReference(referenceSt);

                if (reference != null) {
                    GuidePanelArguments guideArgs = new GuidePanelArguments(null, new TopicGuideKey(reference), null);
                    final ReadingFeatureArguments featureArgs = new ReadingFeatureArguments(ReadingPanelKind.TOPIC_GUIDE, guideArgs);
                    m_panelParent.makePendingRequest(featureArgs);
                }
            }

            handled = true;
        }
        else if("atlas".equalsIgnoreCase(url.getEncodedSegment())) {
            String mapId = null;
            String mapStyle = "terrain";

            List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(url.getParameters().entrySet());

            // Keys are matched ignoring case, and if several entries match, the last one in
            // iteration order wins. Only a style value of exactly "fl" or "flat" selects the flat
            // map; anything else keeps "terrain".
            for(Map.Entry<String, String> entry: entries) {
                if("mapid".equalsIgnoreCase(entry.getKey())) {
                    mapId = entry.getValue();
                }
                else if ("mapstylekind".equalsIgnoreCase(entry.getKey())) {
                    String style = entry.getValue();
                    if ((style.equals("fl")) || (style.equals("flat"))) {
                        mapStyle = "flat";
                    }
                }
            }

            // With mapid=abc and mapstylekind=fl, the path appended to the web app URL is
            // "/tools/atlas/abc?layout-reading&style=flat". Without a map id nothing opens.
            if(mapId != null) {
                final String uri = LogosServices.getProductConfiguration(ApplicationUtility.getApplicationContext())
                        .getWebAppUrl() + "/tools/atlas/" + mapId + "?layout-reading&style=" + mapStyle;
                IntentUtility.openUrlInBrowser(m_panelFragment.getActivity(), uri);
            }

            handled = true;
        }
        else {
            handled = true;
        }

        return handled;
    }

    private void onJumpLinkClicked(String resourceId, String data, ResourceDisplayLinkType linkType) {
        Log.i("ResourcePanelDisplay", "Clicked jump link for resourceId=" + resourceId + ", data=" + data + ", linkType=" + linkType);

        m_panelParent.handleResourceNavigationRequest(getRequest(resourceId, data, linkType));
    }

    private ResourcePanelNavigationRequest getRequest(String resourceId, String data, ResourceDisplayLinkType linkType) {
        ResourcePanelNavigationRequest request = null;

        ILibraryCatalog libraryCatalog = LogosServices.getLibraryCatalog();
        String defaultResId = libraryCatalog.normalizeResourceId(resourceId);
        request = new ResourcePanelNavigationRequest();
        // An empty normalized id, or the id of the resource already shown, reuses a clone of the
        // current resource instead of opening it again.
        if (StringUtility.isNullOrEmpty(defaultResId) || Objects.equal(defaultResId, m_resource.getResourceId())) {
            // No other resource is given, so open the same resource as we do now.
            request.resource = m_resource.cloneResource();
        }
        else {
            Resource resource = LogosServices.getOpenResourceHelper().openResource(defaultResId);
            // If the resource cannot be opened, the store is offered only when in-app purchasing
            // is allowed and the catalog has no info for the id. Otherwise the request carries
            // neither a resource nor a store id.
            if (resource == null) {
                if (LogosServices.getInAppPurchasingManager(m_applicationContext).allowInAppPurchasing() &&
                        (libraryCatalog.getResourceInfo(defaultResId, ResourceFieldSet.RESOURCE_ID) == null)) {
                    // Ask to buy it.
                    request.storeResourceId = defaultResId;
                }
            }
            else {
                request.resource = resource;
            }
        }

        // Target details are filled in only when a resource is available. A store-only request
        // keeps just the store id and the open location.
        if (request.resource != null)
        {
            if (linkType == ResourceDisplayLinkType.RESOURCE_JUMP_REFERENCE) {
                // The prefix "topic+topics" is 12 characters and the cut starts at 13, so one
                // separator character is dropped too: the prefix, a separator, then "grace" yields
                // "grace". Data that is exactly the 12-character prefix throws
                // StringIndexOutOfBoundsException.
                if(data.startsWith("topic+topics")) {
                    // It's a head word in the lexicon, not a reference.
                    // Strip off the known prefix and the separator after it.
                    request.headword = data.substring(13);
                }
                else {
                    // It's a reference.
                    request.reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(data);
                }
            }
            else if (linkType == ResourceDisplayLinkType.RESOURCE_JUMP_POSITION) {
                request.savedPosition = data;
            }
            else if (linkType == ResourceDisplayLinkType.RESOURCE_JUMP_OFFSET) {
                try {
                    // A non-numeric offset falls back to 0 instead of failing the navigation.
                    request.resourceOffset = Integer.parseInt(data);
                }
                catch (NumberFormatException e) {
                    request.resourceOffset = 0;
                }
            }
            else {
                // Assume it's an article id.
                request.articleId = data;
            }
        }

        // Sidebar and table links, and links from a popup display, open in a modal location.
        if (linkType == ResourceDisplayLinkType.SIDEBAR ||
                linkType == ResourceDisplayLinkType.TABLE ||
                m_panelParent.isPopupDisplay()) {
            // This applies whether or not a resource could be opened.
            request.openLocation = OpenLocation.MODAL;
        }
        return request;
    }

    private void startDrawing() {
        startDrawing(true);
    }

    /**
     * Only a failed display stops drawing. Already working or closing are only logged, and the
     * draw is still queued. Any selection is cleared before the work is queued.
     */
    public void startDrawing(final boolean showWorkingIndicator) {
        if(m_contentWorking) {
            Log.d("ResourcePanelDisplay","startDrawing while we're already working");
        }

        if(m_closing) {
            Log.w("ResourcePanelDisplay", "startDrawing not drawing because closing");
        }

        if(m_failedDisplay) {
            Log.w("ResourcePanelDisplay", "startDrawing not drawing because failed display");
            return;
        }

        Log.i("ResourcePanelDisplay", "startDrawing requested");

        clearSelection();

        run(new EnumAsyncWorkUnit<ResourcePositionData, ReadAsyncWorkKind>(ReadAsyncWorkKind.Draw) {
               @Override
               protected void onPreExecute() {
                   Log.d("ResourcePanelDisplay", "performing startDrawing");

                   setWorking(true, showWorkingIndicator, true);

                   // The renderer is attached once, on the UI thread, before the background draw
                   // runs.
                   if (!m_initializedRenderer && m_hasRenderer)
                   {
                       Log.i("ResourcePanelDisplay", "The resource view size changed and we don't have an initialized renderer, so setting it");
                       m_resourceDisplay.setRenderer(getActiveRenderer());
                       m_initializedRenderer = true;
                   }
               }

               /**
                * Runs in the background thread.
                */
               @Override
               protected ResourcePositionData doInBackground() {
                   ResourcePositionData pi = null;
                   ResourcePosition curPos = null;

                   // Draws hold the per-resource SinaiLock so they do not overlap the margin
                   // update or other work on the same resource id.
                   try(CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                       long t0 = System.currentTimeMillis();
                       Log.d("ResourcePanelDisplay", ResourcePanelDisplay.this.hashCode() + " (LRD=" + ((m_resourceDisplay != null) ? m_resourceDisplay.hashCode() : null) + ", closed=" + m_closed + ") " + "Calling m_resourceDisplay.draw");
                       if (m_resourceDisplay != null) {
                           m_resourceDisplay.draw(getWorkState(), m_closedWorkState);
                           curPos = m_resourceDisplay.getPosition();
                           ResourceTextRange viewWindow = m_resourceDisplay.getVisibleRange();

                           try {
                               // With no visible range, offset and length are both 0.
                               int offset = (viewWindow == null) ? 0 : viewWindow.getIndexedOffset();
                               int length = (viewWindow == null) ? 0 : viewWindow.getIndexedLength();

                               // Without a position the result is null, and onPostExecute stores
                               // it, replacing the previous position data. A failure saving the
                               // position is logged and also yields null.
                               if (curPos != null) {
                                   pi = new ResourcePositionData(curPos, curPos.saveToString(), curPos.getArticleName(), offset, length);
                               }
                               else {
                                   pi = null;
                               }
                           } catch (ResourcePositionLoadException ex) {
                               Log.w("ResourcePanelDisplay", ex);
                           }
                       }

                       Log.d("ResourcePanelDisplay", ResourcePanelDisplay.this.hashCode() + " (LRD=" + ((m_resourceDisplay != null) ? m_resourceDisplay.hashCode() : null) + ", closed=" + m_closed + ") " + "Draw took " + (System.currentTimeMillis() - t0) + "ms");
                   }

                   return pi;
               }

               /**
                * Runs in the UI thread.
                */
               @Override
               protected void onPostExecute(final ResourcePositionData newPositionData) {
                   // When closed or the display is gone, the result is dropped and the working
                   // state is left as set in onPreExecute.
                   if (m_closed || m_resourceDisplay == null)
                       return;

                   setWorking(false);
                   m_positionData = newPositionData;
                   // Community note links later use these milestones to build their verse list, so
                   // they reflect the last completed draw.
                   m_visibleMilestones = m_resourceDisplay.getVisibleMilestones();

                   // The scroll provider keeps its old window when the draw produced no position.
                   if(m_scrollProvider != null && m_positionData != null) {
                       m_scrollProvider.setViewWindow(m_positionData.m_indexedOffset, m_positionData.m_indexedLength);
                   }

                   uploadLastPositionSoon();
                   updateHeader();
                   checkIfInlineStartOrEndOffScreen();
                   relayPositionInFilter();

                   SharedResourceDisplayTrackerUtility.startupCompleted(m_resourceDisplay.getClass().getSimpleName());
               }
           }
        );
    }

    private void startUpdatingMargins() {
        // Margins are not updated before the resource display has finished initializing, and no
        // draw is requested then either.
        if(!m_finishedInitializingResourceDisplay) {
            return;
        }

        run(new EnumAsyncWorkUnit<Void, ReadAsyncWorkKind>(ReadAsyncWorkKind.UpdateMargins) {
                /**
                 * Runs in the UI thread.
                 */
                @Override
                protected void onPreExecute() {
                    setWorking(true);
                }

                /**
                 * Runs in the background thread.
                 */
                @Override
                protected Void doInBackground() {
                    try(CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                        if (m_resourceDisplay != null) {
                            m_resourceDisplay.updateMargins();
                        }
                    }
                    return null;
                }

                /**
                 * Runs in the UI thread.
                 */
                @Override
                protected void onPostExecute(final Void result) {
                    // Skipped after close, leaving the working state unchanged.
                    if (m_closed) {
                        return;
                    }

                    setWorking(false);
                }
            }
        );

        // A draw is requested right after the margin work is queued; both take the same resource
        // lock in the background.
        startDrawing();
    }

    private void startVerseMapRelativePositionLoadData() {
        // A task already stored in the field is not started again.
        if(m_verseMapDataAsyncLoader == null) {
            m_verseMapDataAsyncLoader = OurAsyncTask.execute(new VerseMapDataLoadTask());
        }
    }
}

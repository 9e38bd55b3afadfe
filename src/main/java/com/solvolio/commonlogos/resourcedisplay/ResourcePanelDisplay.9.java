package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.HeaderFooterOptions;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ResourceView;
import com.solvolio.commonlogos.SelectionActionPopup;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.VisualCuePopup;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplayRenderer;
import com.solvolio.digitallibrary.ResourceError;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceManager;
import com.solvolio.digitallibrary.ResourceUtility;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.FontUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.CrashUtility;
import com.solvolio.utility.android.LengthUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

import java.io.Closeable;
import java.util.EnumSet;

/**
 * Drives one resource's pages inside a panel fragment. It is Closeable, and m_closed is checked by
 * asynchronous callbacks so that results arriving after close are dropped.
 */
public final class ResourcePanelDisplay implements Closeable
{
    private boolean m_closed;
    
    private final IResourcePanelDisplayFragment m_panelFragment;
    private final Context m_applicationContext;
    
    private boolean m_isTabletDisplay;
    private boolean m_failedDisplay;
    private final Resource m_resource;

    private String m_resourceTitle;
    private String m_abbreviatedTitle;
    private HeaderFooterOptions m_headerFooterOptions;
    private SelectionActionPopup m_selectionPopup;
    private ViewGroup m_resourceContainerView;
    private ViewFlipper m_flipperView;
    private TextView m_errorMessage;
    private Button m_retryButton;
    
    private final SettingsModel m_settingsModel;
    
    /**
     * Pushes the widest allowed page width in pixels to every renderer. The renderers must be
     * ResourceView instances, because each one is cast.
     */
    private void updateMaxResourceWidth()
    {
        final int largeScreenSize = ApplicationUtility.getDisplaySize();
        boolean scrollMode = m_settingsModel.getIsScrollingReadView();
        boolean landscape = m_applicationContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean largeOrXlarge = largeScreenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
            largeScreenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        DisplayMetrics metrics = m_applicationContext.getResources()
                .getDisplayMetrics();

        // update maxResourceWidth in resourceRenderers
        int maxResourceWidth = metrics.widthPixels;
        // Only scrolling mode in landscape on a large or xlarge screen uses the screen height. For
        // example, a height of 1200px with the first margin entry scaling to 32px gives 1168px
        // instead of the full width.
        if (scrollMode && largeOrXlarge && landscape)
        {
            final int defaultMargin = ResourcePanelDisplay.getMarginArray(m_applicationContext)[0];
            final int margin = LengthUtility.scaleDipToPx(defaultMargin);
            maxResourceWidth = metrics.heightPixels - margin;
        }
        
        for (ResourceDisplayRenderer renderer : getResourceRenderers())
            ((ResourceView) renderer).setMaxResourceWidth(maxResourceWidth);
    }
    
    private LayoutInflater m_layoutInflater;
    
    /**
     * Updates the horizontal padding of each page view and of the container view.
     */
    private void adjustResourcePageViews()
    {
        int margin = LengthUtility.scaleDipToPx(ResourcePanelDisplay.getMarginArray(m_applicationContext)[0]);
        int viewCount = m_flipperView.getChildCount();
        for (int i = 0; i < viewCount; i++)
        {
            View view = m_flipperView.getChildAt(i);
            ResourceView resourceView = (ResourceView) view.findViewById(R.id.read_display_resource);
            // The page padding tops up the bitmap's own padding to reach the margin, and is
            // clamped at zero. With a 40px margin, a left bitmap padding of 48 gives 0, not -8.
            view.setPadding(Math.max(0, margin - resourceView.getBitmapPaddingLeft()),
                    0,
                    Math.max(0, margin - resourceView.getBitmapPaddingRight()),
                    0
            );
        }
        // the container view gets no padding unless displayed as a single pane
        int leftPadding = 0;
        int rightPadding = 0;
        // In single-pane mode the container's existing padding is left untouched.
        if (!m_headerFooterOptions.displayAsSinglePane)
            m_resourceContainerView.setPadding(leftPadding, 0, rightPadding, 0);
    }
    
    /**
     * Releases popups and touch listeners before emptying the views. Afterwards m_flipperView,
     * m_errorView, m_layoutInflater and m_resourceContainerView are null, so nothing that reads
     * them may run until they are set again.
     */
    private void releaseActivityViews()
    {
        m_resourcePopup.releaseActivity();
        m_selectionPopup.releaseActivity();
        m_visualCuePopup.finish();
        detachTouchListeners();

        m_flipperView.removeAllViews();
        m_flipperView.setInAnimation(null);
        m_flipperView.setOutAnimation(null);

        m_flipperView = null;
        m_layoutInflater = null;
        m_errorView = null;

        m_resourceContainerView.removeAllViews();
        m_resourceContainerView = null;
    }
    

    /**
     * Shows the current titles and applies the typeface and scaled text size to the page-range
     * label in each page's footer.
     */
    private void initializeReadDisplayViews(Typeface typeface)
    {
        m_panelFragment.setTitle(m_resourceTitle, m_abbreviatedTitle);
        // Update page range text sizes for each view.
        int viewCount = m_flipperView.getChildCount();
        for (int i = 0; i < viewCount; i++)
        {
            TextView pageRange = (TextView) m_flipperView
                    .getChildAt(i).findViewById(R.id.footer_layout)
                    .findViewById(R.id.read_display_page_range);
            pageRange.setTypeface(typeface);
            final float defaultFontScale = SettingsModel.getDefaultFontScale();
            final float currentFontScale = m_settingsModel.getTextScale();
            // On tablets the current scale is used; otherwise the footer font is not scaled above the default
            final float actualFontScale = (m_isTabletDisplay || currentFontScale < defaultFontScale) ? currentFontScale : defaultFontScale;
            // The size is rounded to whole pixels before being converted back to sp.
            final int pixelFontSize = Math.round(actualFontScale * FontUtility.defaultPointsToPixels(LengthUtility.getDeviceDensityDpi()));
            final float spFontSize = LengthUtility.scalePxToSp(pixelFontSize);
            pageRange.setTextSize(spFontSize);
        }
    }

    private void updateResourceTitle()
    {
        final String alternateTitleResourceId = m_headerFooterOptions.alternateTitleResourceId;
        OurAsyncTask.execute(new OurAsyncTask<Void, Void, Pair<String, String>>()
        {

            @Override
            protected Pair<String, String> doInBackground(Void... params)
            {
                // With an alternate title source, only a full title is produced, so the
                // abbreviated title becomes null.
                if (alternateTitleResourceId != null)
                {
                    return Pair.create(ResourceUtility.getBestResourceTitle(
                            m_resource.getResourceId(),
                            m_headerFooterOptions.alternateTitleResourceId), null);
                }
                else
                {
                    return ResourceUtility.getBestResourceTitles(m_resource
                            .getResourceId());
                }
            }

            @Override
            protected void onPostExecute(Pair<String, String> result)
            {
                // The view may have been closed while the title lookup ran in the background.
                if (m_closed)
                    return;
                    
                m_resourceTitle = result.first;
                m_abbreviatedTitle = result.second;
                if (m_panelFragment != null)
                {
                    m_panelFragment.setTitle(m_resourceTitle, m_abbreviatedTitle);
                }

            }
        });
    }
    
    private void updateHeaderFooterVisibility()
    {
        // This masks out the screen-size bits. Sizes above normal (large, xlarge) hide the footer
        // as INVISIBLE so it keeps its space; smaller screens use GONE.
        boolean footerBottomAligned = (m_applicationContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_NORMAL;
        int visibility = footerBottomAligned ? View.INVISIBLE : View.GONE;
        ResourceView resourceView;
        int screenViewCount = m_flipperView.getChildCount();
        // get padding info from ResourceView
        for (int i = 0; i < screenViewCount; i++)
        {
            View screenView = m_flipperView.getChildAt(i);
            resourceView = (ResourceView) screenView.findViewById(R.id.read_display_resource);
            // Bitmap padding must be refreshed here, because adjustResourcePageViews and the
            // footer offset below read it.
            resourceView.updateBitmapPadding();
        }
        startUpdatingMargins();
        
        adjustResourcePageViews();
        
        int footerViewCount = m_flipperView.getChildCount();
        for (int i = 0; i < footerViewCount; i++)
        {
            View screenView = m_flipperView.getChildAt(i);
            ResourceView loopResourceView = (ResourceView) screenView.findViewById(R.id.read_display_resource);
            View footer = screenView.findViewById(R.id.footer_layout);

            // mustOpenFooter: the footer takes up space even when it would otherwise be hidden.
            // shouldCollapse: the footer is hidden entirely unless mustOpenFooter is set.
            if ((!m_headerFooterOptions.mustOpenFooter) &&
                m_headerFooterOptions.shouldCollapse || m_headerFooterOptions.displayAsSinglePane)
            {
                footer.setVisibility(View.GONE);
            }
            else
            {
                if (getHasPageMilestones())
                {
                    footer.setVisibility(View.VISIBLE);
                }
                else
                {
                    if (m_headerFooterOptions.mustOpenFooter)
                    {
                        footer.setVisibility(View.INVISIBLE);                                
                    }
                    else
                    {
                        footer.setVisibility(visibility);
                    }
                }
            }

            if (footer.getVisibility() != View.GONE)
            {
                ConstraintLayout.LayoutParams marginParams = (ConstraintLayout.LayoutParams)footer.getLayoutParams();
                // offset the footer by the bottom padding of the ResourceView
                marginParams.topMargin = -loopResourceView.getPaddingBottom() - loopResourceView.getBitmapPaddingBottom();
                footer.setLayoutParams(marginParams);
            }
        }
        m_panelFragment.requestHideShowActionBar(m_headerFooterOptions.shouldCollapse);

        if (m_settingsModel.getAlwaysShowPaneActionBars())
        {
            m_panelFragment.requestHideShowActionBarActions();
        }
    }

    private View m_errorView;

    /**
     * Called when an error has occurred. Displays an error message and a "retry"
     * button to try the open again.
     * @param failureReason the failure that caused this to be displayed.
     */
    private void setFailedResourceDisplay(ResourceError failureReason)
    {
        // m_failedDisplay records that the error view is showing; resetFailedResourceDisplay
        // clears it.
        m_failedDisplay = true;
        m_flipperView.setVisibility(View.GONE);
        m_errorView.setVisibility(View.VISIBLE);
        String failureReasonString = getErrorString(failureReason);
        m_errorMessage.setText(failureReasonString);
        // The reason is stored on the retry button so that its handler can tell which failure it
        // is retrying.
        m_retryButton.setTag(failureReason);

        // cancel any work currently in progress but not complete
        EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.allOf(ReadAsyncWorkKind.class));
    }

    /**
     * Called to remove the error UI if it was previously visible.
     */
    private void resetFailedResourceDisplay()
    {
        m_failedDisplay = false;
        m_errorView.setVisibility(View.GONE);
        m_flipperView.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a failure to a user-facing string. ERROR_INITIALIZE never returns and throws instead.
     */
    private String getErrorString(ResourceError failureReason)
    {
        // Show a proper error for the given reason
        String failureReasonString;
        switch (failureReason)
        {
            case ACCESS_DENIED:
            {
                Resource resource = m_resource;
                // The catalog lookup runs on the calling thread. A null info is reported as
                // Remote.
                if (m_resource != null)
                {
                    String resourceId = resource.getResourceId();
                    String resourceVersion = resource.getVersion();

                    ResourceFieldSet fieldSet = new ResourceFieldSet(ResourceField.DOWNLOAD_STATE);
                    IResourceInfo resourceInfo;

                    resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, fieldSet);
                    boolean isResourceLocal = resourceInfo != null && resourceInfo.getDownloadState().isLocal();

                    StringBuilder failureMessage = new StringBuilder();
                    failureMessage.append("Missing license for resource error.  Resource: ");
                    failureMessage.append(resourceId);
                    failureMessage.append(" Version: ");
                    failureMessage.append(resourceVersion);
                    
                    if (!isResourceLocal)
                    {
                        failureMessage.append(" Remote");
                    }
                    else
                    {
                        failureMessage.append(" Local: ");
                        String localResourceVersion = ResourceManager.getInstance().getInstalledResourceVersion(resourceId);
                        failureMessage.append(localResourceVersion);
                    }

                    CrashUtility.reportWarning(Log.WARN, "ResourcePanelDisplay", failureMessage.toString());
                }

                failureReasonString = m_applicationContext.getString(R.string.resource_open_not_authorized_error);
                break;
            }
            case OPEN_LOCAL:
            {
                failureReasonString = m_applicationContext.getString(R.string.resource_open_offline_error);
                break;
            }
            case OPEN_ONLINE:
            {
                failureReasonString = m_applicationContext.getString(R.string.resource_open_online_error);
                break;
            }
            case OTHER:
            {
                failureReasonString = m_applicationContext.getString(R.string.resource_open_unsupported_error);
                break;
            }
            case ERROR_INITIALIZE:
            {
                // The recorded initialization version is cleared first, because nothing after the
                // throw runs.
                LogosServices.getInitializationManager(m_applicationContext).clearLastInitializedVersion();
                throw new IllegalStateException("LRSystemDataFiles install corrupted");
            }
            default:
            {
                // Unknown reasons are reported and then shown with the unsupported-resource
                // message.
                CrashUtility.reportWarning(Log.ERROR, "ResourcePanelDisplay", "Unhandled ResourceError case: " + failureReason);
                failureReasonString = m_applicationContext.getString(R.string.resource_open_unsupported_error);
                break;
            }
        }
        return failureReasonString;
    }
    
    /**
     * These kinds tag the work units queued on m_runner, so that work can be cancelled by kind.
     */
    enum ReadAsyncWorkKind
    {
        Draw, Initialize, Navigate, Hit, Update, UpdatePosition, Reload, UpdateMargins, UpdateSelection, UpdateSelectionActionMenu, ObtainContent
    }
    
    private final QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, ReadAsyncWorkKind>> m_runner;
    private ReadResourcePopup m_resourcePopup;

    private VisualCuePopup m_visualCuePopup;
}

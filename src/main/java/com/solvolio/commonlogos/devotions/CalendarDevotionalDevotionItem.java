package com.solvolio.commonlogos.devotions;

import com.solvolio.commonlogos.ApplicationActivity;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.LogosResUri;
import com.solvolio.documents.contracts.readingplan.DevotionItemDto;

/**
 * A calendar devotional or lectionary the user reads day by day; its id is the resource id.
 */
public final class CalendarDevotionalDevotionItem extends DevotionItem
{
    private final String m_resourceId;
    private final boolean m_removedByUser;
    private IResourceInfo m_sourceItem;

    public CalendarDevotionalDevotionItem(IResourceInfo sourceItem)
    {
        m_resourceId = sourceItem.getResourceId();
        m_removedByUser = false;
        m_sourceItem = sourceItem;
    }

    /**
     * A placeholder for an item stored in the user's preferences.
     */
    public CalendarDevotionalDevotionItem(String resourceId, DevotionItemDto dto)
    {
        m_resourceId = resourceId;
        m_removedByUser = dto != null && dto.del;
    }

    @Override
    public String getItemId()
    {
        return m_resourceId;
    }

    @Override
    public boolean isPlaceholder()
    {
        return m_sourceItem == null;
    }

    @Override
    public boolean wasRemovedByUser()
    {
        return m_removedByUser;
    }

    /**
     * A calendar devotional has a reading for every day, so it never completes.
     */
    @Override
    public boolean isCompleted()
    {
        return false;
    }

    /**
     * The resource; null while this is a placeholder.
     */
    public IResourceInfo getSourceItem()
    {
        return m_sourceItem;
    }

    public void convertFromPlaceholder(IResourceInfo sourceItem)
    {
        m_sourceItem = sourceItem;
        if (m_devotionItemCallbacks != null)
            m_devotionItemCallbacks.saveDevotionItem(this);
    }

    /**
     * Opens the resource in the reader, which shows today's reading of a devotional or lectionary.
     */
    public void displayInReaderView(ApplicationActivity activity)
    {
        activity.hideSoftKeyboard();
        LogosResUri uri = LogosResUri.create(m_resourceId, null, null, null, null, null);
        CommonLogosServices.getWorkspaceManager().route(new ReadingFeatureArguments(uri.getUri()));
    }
}

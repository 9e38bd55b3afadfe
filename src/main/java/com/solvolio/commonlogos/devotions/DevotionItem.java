package com.solvolio.commonlogos.devotions;

import com.solvolio.documents.contracts.readingplan.DevotionItemDto;

/**
 * One item the user follows day by day (e.g. a calendar devotional), kept by a DevotionItemSource.
 * A placeholder item is known from the user's preferences only, until its source item is found.
 */
public abstract class DevotionItem
{
    /**
     * What an item asks of the source that keeps it.
     */
    public interface DevotionItemCallbacks
    {
        /**
         * Stores the item's state in the user's preferences.
         */
        void saveDevotionItem(DevotionItem item);
    }

    protected DevotionItemCallbacks m_devotionItemCallbacks;

    public void setDevotionItemCallbacks(DevotionItemCallbacks devotionItemCallbacks)
    {
        m_devotionItemCallbacks = devotionItemCallbacks;
    }

    public abstract String getItemId();

    public abstract boolean isPlaceholder();

    public abstract boolean wasRemovedByUser();

    public abstract boolean isCompleted();

    /**
     * The state stored in the user's preferences.
     */
    public DevotionItemDto toDto()
    {
        return new DevotionItemDto(wasRemovedByUser());
    }
}

package com.solvolio.commonlogos.devotions;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.homepage.domain.CardRepository;
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind;
import com.solvolio.commonlogos.homepage.domain.HomepageSection;
import com.solvolio.digitallibrary.IPreferencesManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.UninitializedPropertyAccessException;

/**
 * Keeps the devotion items of one kind: those stored in the user's preferences under
 * "Devotions/&lt;item type&gt;/&lt;item id&gt;" merged with what the source offers. Items read from the
 * preferences stay placeholders until the source is available and their source items are found.
 */
public abstract class DevotionItemSource
{
    protected final Handler m_backgroundHandler;
    protected final Handler m_uiHandler = new Handler(Looper.getMainLooper());
    protected final IPreferencesManager m_preferencesManager = LogosServices.getPreferencesManager(null);
    protected final List<DevotionItem> m_devotionItems = new CopyOnWriteArrayList<>();
    protected final DevotionItem.DevotionItemCallbacks m_devotionItemCallbacks = new DevotionItem.DevotionItemCallbacks()
    {
        @Override
        public void saveDevotionItem(final DevotionItem item)
        {
            m_backgroundHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    m_preferencesManager.setPreference(getPreferenceKey(item), item.toDto());
                }
            });
        }
    };
    protected volatile boolean m_sourceIsAvailable;
    protected volatile boolean m_preferencesAreAvailable;

    private final boolean m_isEnabled;

    protected DevotionItemSource(Handler backgroundHandler, boolean isEnabled)
    {
        m_backgroundHandler = backgroundHandler;
        m_isEnabled = isEnabled;
    }

    /**
     * Starts loading the stored items and the source; nothing when the source is disabled.
     */
    public void load()
    {
        if (m_isEnabled)
            loadDevotionItemsAndSource();
    }

    public abstract void close();

    /**
     * The items the user has not removed, placeholders included.
     */
    public List<DevotionItem> getDevotionItems()
    {
        List<DevotionItem> items = Lists.newArrayList();
        for (DevotionItem item : m_devotionItems)
        {
            if (!item.wasRemovedByUser())
                items.add(item);
        }
        return items;
    }

    /**
     * Adds the item (replacing any item with its id, e.g. one the user removed earlier) and stores it.
     */
    public void addDevotionItem(DevotionItem item)
    {
        synchronized (m_devotionItems)
        {
            DevotionItem existing = findDevotionItem(item.getItemId());
            if (existing != null)
                m_devotionItems.remove(existing);
            item.setDevotionItemCallbacks(m_devotionItemCallbacks);
            m_devotionItems.add(item);
        }
        m_devotionItemCallbacks.saveDevotionItem(item);
        refreshHomepageCards();
    }

    /**
     * Matches placeholders with their source items and adds the source's new items, once both the
     * preferences and the source are loaded.
     */
    protected void convertFromPlaceholders()
    {
        if (!m_sourceIsAvailable || !m_preferencesAreAvailable)
            return;

        synchronized (m_devotionItems)
        {
            Pair<List<DevotionItem>, Boolean> result = convertFromPlaceholdersCore();
            m_devotionItems.removeAll(result.first);
        }
        refreshHomepageCards();
    }

    /**
     * Takes in the items read from the preferences: new ids are added, and an item whose stored
     * state (removed or not) differs from the kept one replaces it.
     */
    protected void mergeDevotionItems(List<DevotionItem> devotionItems)
    {
        synchronized (m_devotionItems)
        {
            for (DevotionItem item : devotionItems)
            {
                DevotionItem existing = findDevotionItem(item.getItemId());
                if (existing == null)
                    m_devotionItems.add(item);
                else if (existing.wasRemovedByUser() != item.wasRemovedByUser())
                    m_devotionItems.set(m_devotionItems.indexOf(existing), item);
            }
        }
    }

    protected String getPreferenceKey(DevotionItem item)
    {
        return "Devotions/" + getItemTypeString() + "/" + item.getItemId();
    }

    /**
     * The homepage shows the items as cards, read when it builds its sections: a change after that
     * rebuilds its devotional cards (one while it is still filling the section, once it is filled).
     */
    private void refreshHomepageCards()
    {
        List<HomepageSection> sections;
        try
        {
            sections = CardRepository.INSTANCE.getSections();
        }
        catch (UninitializedPropertyAccessException e)
        {
            return;
        }
        for (HomepageSection section : sections)
        {
            if (section.getKind() != HomepageCardKind.DEVOTIONAL.getSectionKind())
                continue;
            if (section.getInitialised())
                CardRepository.INSTANCE.refreshCardsOfType(HomepageCardKind.DEVOTIONAL);
            else
                m_backgroundHandler.postDelayed(this::refreshHomepageCards, 250);
        }
    }

    private DevotionItem findDevotionItem(String itemId)
    {
        for (DevotionItem item : m_devotionItems)
        {
            if (item.getItemId().equals(itemId))
                return item;
        }
        return null;
    }

    /**
     * Converts the placeholders it can and adds new items; returns the items to drop and whether
     * any item was added.
     */
    protected abstract Pair<List<DevotionItem>, Boolean> convertFromPlaceholdersCore();

    protected abstract void loadDevotionItemsAndSource();

    protected abstract boolean devotionItemWasRemovedByUser(DevotionItem item);

    protected abstract String getItemTypeString();

    public abstract boolean getRequiresAuthentication();
}

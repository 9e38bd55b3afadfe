/*
 * Keeps the daily-devotional devotion items in step with two inputs: saved preferences under the
 * Devotions/DailyDevotional/ prefix, and the calendar-devotional and lectionary lists in the
 * library catalog. Preference changes schedule loadDevotionItems. Finished catalog updates
 * schedule reloadCalendarDevotionals, which refreshes both cached lists and then reloads
 * preferences. Refreshes and preference reads run on the background handler, and the flag that
 * stops overlapping refreshes is read and written only on the UI handler.
 * convertFromPlaceholdersCore fills placeholders from the cached lists and adds top devotionals
 * the user neither has nor removed.
 */
package com.solvolio.commonlogos.devotions;

import android.os.Handler;
import android.util.Pair;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.LibraryCatalog;
import com.solvolio.digitallibrary.LibraryCatalogUpdateListener;
import com.solvolio.digitallibrary.LibraryCatalogUpdateProgress;
import com.solvolio.digitallibrary.LibraryCatalogUpdateState;
import com.solvolio.digitallibrary.PreferencesChangedListener;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.documents.contracts.readingplan.DevotionItemDto;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.OurPredicate;
import com.solvolio.utility.android.DispatcherCaller;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CalendarDevotionalDevotionItemSource extends DevotionItemSource
{
    private final PreferencesChangedListener m_preferencesChangedListener = new PreferencesChangedListener()
    {
        @Override
        public void onPreferencesChanged(IPreferencesManager preferencesManager, String key)
        {
            // Only keys under the daily-devotional prefix trigger a reload; changes to other
            // preferences are ignored.
            if (key.startsWith("Devotions/DailyDevotional/"))
                m_loadDevotionItemsCaller.callSoon();
        }
    };

    /**
     * Set when a refresh is queued and cleared by a post at the end of getCalendarDevotionals.
     * Both writes happen on the UI handler, so a reload request in between returns early.
     */
    private boolean m_downloadingCalendarDevotionals;

    private final LibraryCatalogUpdateListener m_libraryCatalogUpdateListener = new LibraryCatalogUpdateListener()
    {
        @Override
        public void onLibraryCatalogUpdated(final LibraryCatalogUpdateState kind,
                final LibraryCatalogUpdateProgress updateProgress)
        {
            m_backgroundHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Starting and progressing updates are skipped, so the lists are refreshed
                    // only after an update reports some other state.
                    if (kind == LibraryCatalogUpdateState.UPDATE_STARTING ||
                            kind == LibraryCatalogUpdateState.UPDATE_PROGRESSING)
                    {
                        return;
                    }
                    m_reloadCalendarDevotionalsCaller.callSoon();
                }
            });
        }

        // Per-resource updates are ignored; only catalog-level updates lead to a reload.
        @Override
        public void onResourceInfoUpdated(List<String> resourceIds)
        {
        }
    };

    private final DispatcherCaller m_loadDevotionItemsCaller = new DispatcherCaller(1000, new Runnable()
    {
        @Override
        public void run()
        {
            loadDevotionItems();
        }
    });
    private final DispatcherCaller m_reloadCalendarDevotionalsCaller = new DispatcherCaller(1000, new Runnable()
    {
        @Override
        public void run()
        {
            // Hops to the UI handler because reloadCalendarDevotionals reads and sets
            // m_downloadingCalendarDevotionals, which is touched only there.
            m_uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    reloadCalendarDevotionals();
                }
            });
        }
    });

    /**
     * Cached catalog lists; each is used as its own lock while it is read or updated in place by
     * updateResourceInfos.
     */
    private final List<ResourceInfo> m_calendarDevotionals = Lists.newArrayList();
    private final List<ResourceInfo> m_lectionaries = Lists.newArrayList();

    public CalendarDevotionalDevotionItemSource(Handler backgroundHandler, boolean isEnabled)
    {
        super(backgroundHandler, isEnabled);

        // Events may arrive as soon as these listeners are registered; close removes both of them
        // again.
        m_preferencesManager.addPreferencesChangedListener(m_preferencesChangedListener);
        CommonLogosServices.getLibraryCatalog().addLibraryCatalogUpdateListener(m_libraryCatalogUpdateListener);
    }

    @Override
    public void close()
    {
        m_loadDevotionItemsCaller.cancel();
        m_reloadCalendarDevotionalsCaller.cancel();

        m_preferencesManager.removePreferencesChangedListener(m_preferencesChangedListener);
        CommonLogosServices.getLibraryCatalog().removeLibraryCatalogUpdateListener(m_libraryCatalogUpdateListener);
    }

    public List<ResourceInfo> getAddableCalendarDevotionals()
    {
        return getAddableSourceItems(m_calendarDevotionals);
    }

    public List<ResourceInfo> getAddableLectionaries()
    {
        return getAddableSourceItems(m_lectionaries);
    }

    @Override
    protected Pair<List<DevotionItem>, Boolean> convertFromPlaceholdersCore()
    {
        // Starts from a copy of the top devotionals, and any that an existing item already matches
        // is removed below so it is not added twice. For example, with top devotionals [X, Y] and
        // an existing item for X, only Y remains; Y gets a new item and the method reports true.
        List<ResourceInfo> calendarDevotionals = Lists.newArrayList(getTopCalendarDevotionals());
        for (DevotionItem item : m_devotionItems)
        {
            CalendarDevotionalDevotionItem calendarDevotionalsItem = (CalendarDevotionalDevotionItem) item;
            IResourceInfo resourceInfo = findResourceInfo(calendarDevotionalsItem.getItemId(), calendarDevotionals);
            if (resourceInfo != null)
                calendarDevotionals.remove(resourceInfo);
            // Items the user removed and items already converted keep their state. Only live
            // placeholders are filled, first from calendar devotionals and then from lectionaries;
            // an id found in neither list stays a placeholder.
            if (calendarDevotionalsItem.wasRemovedByUser() || !calendarDevotionalsItem.isPlaceholder())
                continue;
            resourceInfo = findResourceInfo(calendarDevotionalsItem.getItemId(), m_calendarDevotionals);
            if (resourceInfo == null)
                resourceInfo = findResourceInfo(calendarDevotionalsItem.getItemId(), m_lectionaries);
            if (resourceInfo != null)
                calendarDevotionalsItem.convertFromPlaceholder(resourceInfo);
        }

        for (IResourceInfo calendarDevotional : calendarDevotionals)
        {
            // Each remaining top devotional gets a fresh item with the shared callbacks, and it is
            // added unless a saved preference marks it deleted.
            DevotionItem calendarDevotionalsItem = new CalendarDevotionalDevotionItem(calendarDevotional);
            calendarDevotionalsItem.setDevotionItemCallbacks(m_devotionItemCallbacks);
            if (!devotionItemWasRemovedByUser(calendarDevotionalsItem))
            {
                m_devotionItems.add(calendarDevotionalsItem);
            }
        }

        // No items are handed back for separate adding. The flag is true when any top devotional
        // was left unmatched, even if the user had removed it.
        return Pair.create(Collections.<DevotionItem>emptyList(), calendarDevotionals.size() != 0);
    }

    @Override
    protected void loadDevotionItemsAndSource()
    {
        // Acts only before the catalog lists have been loaded; reloadCalendarDevotionals then
        // loads preferences as well. Once m_sourceIsAvailable is true, this does nothing.
        if (!m_sourceIsAvailable)
        {
            m_backgroundHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    m_uiHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            reloadCalendarDevotionals();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected boolean devotionItemWasRemovedByUser(DevotionItem item)
    {
        // Guava's checkArgument throws IllegalArgumentException for any other item type.
        Preconditions.checkArgument(item instanceof CalendarDevotionalDevotionItem);
        DevotionItemDto dto = m_preferencesManager.getPreference(getPreferenceKey(item),
                new TypeReference<DevotionItemDto>() {});
        // No saved entry means the item was not removed; otherwise the stored del flag decides.
        return dto == null ? false : dto.del;
    }

    private void reloadCalendarDevotionals()
    {
        // Drops the request while a refresh is already queued or running.
        if (m_downloadingCalendarDevotionals)
            return;

        m_downloadingCalendarDevotionals = true;
        m_backgroundHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                getCalendarDevotionals();
                // Preferences are reloaded after every catalog refresh, so items restored from
                // them can be converted against the new lists.
                loadDevotionItems();
            }
        });
    }

    /**
     * Linear search by resource id that returns the index of the first match, or -1.
     */
    private int findResourceInfoIndex(IResourceInfo item, List<ResourceInfo> list)
    {
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).getResourceId().equals(item.getResourceId()))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Same search as findResourceInfoIndex, but returns the first matching element or null.
     */
    private IResourceInfo findResourceInfo(String resourceId, List<ResourceInfo> list)
    {
        for (IResourceInfo item : list)
        {
            if (item.getResourceId().equals(resourceId))
            {
                return item;
            }
        }

        return null;
    }

    // Only call while synchronizing on m_calendarDevotionals or m_lectionaries.
    private boolean updateResourceInfos(List<ResourceInfo> oldList, List<ResourceInfo> newList)
    {
        // Diffs by resource id and edits oldList in place, so other holders of the list see the
        // change. Each old item still present consumes its match in this copy, and whatever is
        // left in the copy is new. For example, old [A, B] and new [B, C] leave [C] to add and [A]
        // to remove, so oldList becomes [B, C] and the result is true; identical id sets return
        // false.
        List<ResourceInfo> newItems = Lists.newArrayList(newList);
        List<ResourceInfo> removedItems = Lists.newArrayList();
        for (ResourceInfo oldItem : oldList)
        {
            int newIndex = findResourceInfoIndex(oldItem, newItems);

            if (newIndex != -1)
            {
                newItems.remove(newIndex);
            }
            else
            {
                removedItems.add(oldItem);
            }
        }

        boolean updated = removedItems.size() != 0 || newItems.size() != 0;
        oldList.removeAll(removedItems);
        oldList.addAll(newItems);
        return updated;
    }

    private void getCalendarDevotionals()
    {
        LibraryCatalog libraryCatalog = CommonLogosServices.getLibraryCatalog();
        List<ResourceInfo> calendarDevotionals = libraryCatalog.getDevotionalResourceInfos();
        boolean calendarDevotionalsUpdated;
        synchronized (m_calendarDevotionals)
        {
            calendarDevotionalsUpdated = updateResourceInfos(m_calendarDevotionals, calendarDevotionals);
        }
        List<ResourceInfo> lectionaries = libraryCatalog.getLectionaryResourceInfos();
        boolean lectionariesUpdated;
        synchronized (m_lectionaries)
        {
            lectionariesUpdated = updateResourceInfos(m_lectionaries, lectionaries);
        }

        // Marks the source available even when nothing changed; placeholder conversion runs only
        // if either list gained or lost entries.
        m_sourceIsAvailable = true;
        if (calendarDevotionalsUpdated || lectionariesUpdated)
            convertFromPlaceholders();

        // Cleared through the UI handler, the only thread that reads or sets this flag.
        m_uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                m_downloadingCalendarDevotionals = false;
            }
        });
    }

    private List<ResourceInfo> getTopCalendarDevotionals()
    {
        List<ResourceInfo> resourceInfos;
        // Configured default ids come first. Each is looked up with all fields, and ids the
        // catalog returns null for are dropped, so three configured ids with one unknown yield two
        // entries.
        List<String> defaultDailyReadResourceIds = CommonLogosServices.getProductConfiguration().getDefaultDailyReadingResourceIds();
        if (!defaultDailyReadResourceIds.isEmpty())
        {
            final ILibraryCatalog libraryCatalog = LogosServices.getLibraryCatalog();
            resourceInfos = Lists.newArrayList(Iterables.filter(
                    Iterables.transform(defaultDailyReadResourceIds, new OurFunction<String, ResourceInfo>()
                    {
                        @Override
                        public ResourceInfo apply(String resourceId)
                        {
                            return (ResourceInfo) libraryCatalog.getResourceInfo(resourceId, ResourceFieldSet.ALL_FIELDS);
                        }
                    }), new OurPredicate<ResourceInfo>()
            {
                @Override
                public boolean apply(ResourceInfo input)
                {
                    return input != null;
                }
            }));
        }
        else
        {
            resourceInfos = Lists.newArrayListWithCapacity(2);
        }

        // Fall back to the first two known calendar devotionals.
        if (resourceInfos.isEmpty())
        {
            synchronized (m_calendarDevotionals)
            {
                for (int i = 0; i < Math.min(2, m_calendarDevotionals.size()); i++)
                {
                    resourceInfos.add(m_calendarDevotionals.get(i));
                }
            }
        }

        return resourceInfos;
    }

    private void loadDevotionItems()
    {
        m_backgroundHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, DevotionItemDto> map = m_preferencesManager.getPreferencesByPrefix("Devotions/DailyDevotional/",
                        new TypeReference<DevotionItemDto>() {});
                List<DevotionItem> moreDevotionItems = Lists.newArrayListWithCapacity(map.size());
                for (String key : map.keySet())
                {
                    // Stripping the prefix from each saved key leaves its resource id; ids the
                    // catalog does not recognize are skipped.
                    String resourceId = key.replace("Devotions/DailyDevotional/", "");
                    if (CommonLogosServices.getLibraryCatalog().isRecognizedResourceId(resourceId))
                    {
                        DevotionItem item = new CalendarDevotionalDevotionItem(resourceId, map.get(key));
                        item.setDevotionItemCallbacks(m_devotionItemCallbacks);
                        moreDevotionItems.add(item);
                    }
                }

                // Runs after the preferences have been read; the new items are then merged, and
                // placeholders are converted only after the merge.
                m_preferencesAreAvailable = true;
                mergeDevotionItems(moreDevotionItems);
                convertFromPlaceholders();
            }
        });
    }

    private List<ResourceInfo> getAddableSourceItems(List<ResourceInfo> sourceItems)
    {
        if (sourceItems == null)
            return null;

        // Locks the given list while comparing it with the current items. A source item is left
        // out only when a non-placeholder item has the same resource id and has not been removed
        // by the user, so removed devotionals become addable again.
        synchronized (sourceItems)
        {
            List<ResourceInfo> addableSourceItems = Lists.newArrayListWithCapacity(sourceItems.size());
            for (ResourceInfo sourceItem : sourceItems)
            {
                boolean add = true;
                for (DevotionItem devotionItem : m_devotionItems)
                {
                    CalendarDevotionalDevotionItem calendarDevotionalsItem = (CalendarDevotionalDevotionItem) devotionItem;
                    if (!calendarDevotionalsItem.isPlaceholder() &&
                            calendarDevotionalsItem.getSourceItem().getResourceId().equals(sourceItem.getResourceId()) &&
                            !devotionItemWasRemovedByUser(calendarDevotionalsItem))
                    {
                        add = false;
                        break;
                    }
                }
                if (add)
                {
                    addableSourceItems.add(sourceItem);
                }
            }

            return addableSourceItems;
        }
    }

    @Override
    protected String getItemTypeString()
    {
        // Matches the DailyDevotional segment of the preference prefix used throughout this class.
        return "DailyDevotional";
    }

    @Override
    public boolean getRequiresAuthentication()
    {
        return false;
    }
}

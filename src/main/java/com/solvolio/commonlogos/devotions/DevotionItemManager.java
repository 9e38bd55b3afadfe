package com.solvolio.commonlogos.devotions;

import android.os.Handler;
import android.os.HandlerThread;

import com.solvolio.digitallibrary.ResourceInfo;

import java.util.List;

/**
 * The user's devotion items (calendar devotionals and lectionaries), loaded in the background on
 * first use.
 */
public final class DevotionItemManager
{
    private static DevotionItemManager s_instance;

    private final CalendarDevotionalDevotionItemSource m_calendarDevotionalSource;

    public static synchronized DevotionItemManager getInstance()
    {
        if (s_instance == null)
            s_instance = new DevotionItemManager();
        return s_instance;
    }

    private DevotionItemManager()
    {
        HandlerThread backgroundThread = new HandlerThread("DevotionItemManager");
        backgroundThread.start();
        m_calendarDevotionalSource = new CalendarDevotionalDevotionItemSource(new Handler(backgroundThread.getLooper()), true);
        m_calendarDevotionalSource.load();
    }

    /**
     * The items the user has not removed, placeholders included.
     */
    public List<DevotionItem> getAllDevotionItems()
    {
        return m_calendarDevotionalSource.getDevotionItems();
    }

    /**
     * The calendar devotionals the user doesn't follow yet.
     */
    public List<ResourceInfo> getAddableCalendarDevotionals()
    {
        return m_calendarDevotionalSource.getAddableCalendarDevotionals();
    }

    /**
     * Starts following the calendar devotional (or lectionary) and returns its item.
     */
    public DevotionItem addDevotionItem(ResourceInfo resourceInfo)
    {
        DevotionItem item = new CalendarDevotionalDevotionItem(resourceInfo);
        m_calendarDevotionalSource.addDevotionItem(item);
        return item;
    }
}

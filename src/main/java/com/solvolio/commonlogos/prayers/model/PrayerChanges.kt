package com.solvolio.commonlogos.prayers.model

/**
 * Tells the open prayer screens that a prayer list (and maybe one of its prayers) changed. Called on the main thread.
 */
object PrayerChanges {
    private val observers = mutableListOf<(String, String?) -> Unit>()

    fun addObserver(observer: (String, String?) -> Unit) {
        if (!observers.contains(observer))
            observers.add(observer)
    }

    fun removeObserver(observer: (String, String?) -> Unit) {
        observers.remove(observer)
    }

    fun notify(prayerListId: String, prayerId: String?) {
        observers.toList().forEach { it(prayerListId, prayerId) }
    }
}

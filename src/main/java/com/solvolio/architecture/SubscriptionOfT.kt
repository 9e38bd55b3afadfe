package com.solvolio.architecture

/**
 * Subscription for an item added to a list of observers: unsubscribe removes it from that list.
 */
class SubscriptionOfT<T>(private val list: MutableList<T>, private val item: T) : Subscription {
    override fun unsubscribe() {
        list.remove(item)
    }
}

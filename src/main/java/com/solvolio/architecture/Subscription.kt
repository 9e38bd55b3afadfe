package com.solvolio.architecture

/**
 * A registration, such as an observer or listener, that unsubscribe ends.
 */
interface Subscription {
    fun unsubscribe()

    fun addTo(subscriptions: MutableList<Subscription>) {
        subscriptions.add(this)
    }
}

/**
 * Ends every subscription in the list and empties it, so the list can be filled again.
 */
fun unsubscribeAll(subscriptions: MutableList<Subscription>) {
    subscriptions.forEach { it.unsubscribe() }
    subscriptions.clear()
}

@JvmName("unsubscribeAllOf")
fun MutableList<Subscription>.unsubscribeAll() = unsubscribeAll(this)

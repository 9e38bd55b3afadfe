package com.solvolio.commonlogos.homepage.domain.state

/**
 * Keeps named string values across starts.
 */
interface IStatePersister {
    fun save(name: String, value: String)

    fun get(name: String): String?

    fun reset(name: String)
}

package com.solvolio.commonlogos.app

/**
 * A worksheet section fragment that can take new section settings without being recreated.
 */
interface IUpdatableSettings {
    fun updateSettings(settings: String)
}

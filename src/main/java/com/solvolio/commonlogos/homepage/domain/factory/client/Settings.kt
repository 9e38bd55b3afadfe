package com.solvolio.commonlogos.homepage.domain.factory.client

/**
 * A wrapper for Synchronized Settings.
 *
 * @param fields List of settings fields.
 */
data class Settings(
        val fields: List<String>?
)

/*
 * Immutable holder: optional resource id plus two template strings.
 */
package com.solvolio.digitallibrary

data class TestTemplate(val resourceId: String?, val referencePrefix: String, val appCommandTemplate: String)

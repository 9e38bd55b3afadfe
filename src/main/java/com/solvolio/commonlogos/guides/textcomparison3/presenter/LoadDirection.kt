package com.solvolio.commonlogos.guides.textcomparison3.presenter

/**
 * Which rows a comparison load brings: the first page, the verses before, or the verses after.
 */
enum class LoadDirection {
    FIRST,
    UP,
    DOWN
}

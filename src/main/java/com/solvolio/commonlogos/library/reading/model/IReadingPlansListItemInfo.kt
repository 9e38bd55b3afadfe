package com.solvolio.commonlogos.library.reading.model

/**
 * A row of the Reading tab: a reading plan, or a drill-down (Read Later, Group Readings).
 */
interface IReadingPlansListItemInfo

package com.solvolio.commonlogos.library.resources.facet.model.sql

/**
 * Counts and filters by each value of the tab-joined UserTags column.
 */
class UserTagsFacetSql : JoinedValuesFacetSql("UserTags")

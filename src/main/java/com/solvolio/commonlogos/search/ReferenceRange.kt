package com.solvolio.commonlogos.search

import com.solvolio.datatypes.IDataTypeReference

/**
 * A part of the Bible a search is limited to: its title and its reference (null for the whole Bible).
 */
data class ReferenceRange(val displayableTitle: String, val reference: IDataTypeReference?)

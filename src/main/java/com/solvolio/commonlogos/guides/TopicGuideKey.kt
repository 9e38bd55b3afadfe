package com.solvolio.commonlogos.guides

import com.solvolio.datatypes.IDataTypeReference

/**
 * A topic guide opened for a topic's reference; saved like a ReferenceGuideKey ("ref").
 */
class TopicGuideKey(reference: IDataTypeReference) : ReferenceGuideKey(reference)

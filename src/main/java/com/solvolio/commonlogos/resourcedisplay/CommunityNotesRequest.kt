package com.solvolio.commonlogos.resourcedisplay

import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.Resource

/**
 * What the community notes side panel is asked to show for a resource.
 */
sealed class CommunityNotesRequest(val resource: Resource)

/** The community notes on a reference, with the verses the panel currently shows. */
class ReferenceCommunityNotesRequest(
    resource: Resource,
    val versesForResource: List<IDataTypeReference>,
    val reference: IDataTypeReference?
) : CommunityNotesRequest(resource)

/** The community note anchored at an indexed offset of the resource. */
class ResourceOffsetCommunityNotesRequest(resource: Resource, val offset: Int) : CommunityNotesRequest(resource)

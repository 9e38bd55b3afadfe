/*
 * Computes the audio facet as two counts: audio media records, and resources matched through the
 * catalog's audio source and target links. The matching id list feeds an IN clause that both the
 * count query and the "resource" term filter reuse. Because that clause is built during
 * construction, the id list is computed when the instance is created. Zero counts are dropped.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import android.database.DatabaseUtils
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.digitallibrary.ValueCount

class AudioFacetSql: FacetSqlBase(), IFacetSql {

    // Resources that are the audio target of one of the catalog's audio sources
    private val resourceIdsWithAudio: List<String> by lazy {
        val fieldSet = ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.TRAITS)
        val audioInfos: Iterable<ResourceInfo> = libraryCatalog.getAudioInfos(fieldSet)
        // Copied into a list so the infos can be walked twice, once for sources and once for
        // targets.
        val customIterable: Iterable<ResourceInfo> = audioInfos.toList()
        val audioSources: Set<String> =
            customIterable.mapNotNull { resourceInfo -> IResourceInfoUtility.getAudioSourceId(resourceInfo) }
                .toSet()
        // Keeps each info whose audio target id equals the audio source id of some info in the
        // set, and returns that info's own resource id.
        return@lazy customIterable
            .filter { resourceInfo ->
                audioSources.contains(IResourceInfoUtility.getAudioTargetId(resourceInfo))
            }
            .map {
                it.resourceId
            }
    }

    private val resourcesWithAudioClause: String =
        "resourceId in (${resourceIdsWithAudio.joinToString { DatabaseUtils.sqlEscapeString(it) }}) "

    override fun getFacetCounts(facetContext: FacetContext): List<ValueCount> {
        val whereFilterClause = "where"
        val andOtherFilter = getOtherFilterCriteria(facetContext, WherePrefix.AND)
        val sql =
            "select 'audio', count(*) from Records " +
                "$whereFilterClause Type Like 'lbx.media%' AND (Traits Like '%audio-source%' OR Traits Like '%media-type:audio%' OR ResourceId Like '%AUDIO' OR ResourceId Like '%:AUD%') $andOtherFilter " +
                "UNION select 'resource', count(*) from Records " +
                "$whereFilterClause $resourcesWithAudioClause $andOtherFilter"
        // The UNION returns at most two rows, labeled 'audio' and 'resource'.
        val audioMediaCount = runSqlToGetCounts(sql)
        return audioMediaCount.filter { it.count > 0 }
    }

    override fun getResourceFilterForTermId(id: String): SqlStatement =
        if (id == "audio") {
            SqlStatement(
                null,
                "Type Like 'lbx.media%' AND (Traits Like '%audio-source%' OR Traits Like '%media-type:audio%' OR ResourceId Like '%AUDIO' OR ResourceId Like '%:AUD%') "
            )
        } else {
            SqlStatement(null, resourcesWithAudioClause)
        }

    companion object
}

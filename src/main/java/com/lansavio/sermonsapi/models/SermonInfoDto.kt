/*
 * Groups a sermon's descriptive metadata, nesting other DTOs for author, church, tags, text
 * blocks, slides, lectionary, exports, occasions and publishing.
 */
package com.lansavio.sermonsapi.models

/**
 * Every property is nullable with a null default, so an instance can be built from only the known
 * fields.
 */
data class SermonInfoDto(
    val author: UserInfoDto? = null,
    val church: GroupInfoDto? = null,
    val series: String? = null,
    val date: String? = null,
    val tagsInfo: SermonTagsInfoDto? = null,
    val audiences: List<String>? = null,
    val notes: List<SermonBlockDto>? = null,
    val description: List<SermonBlockDto>? = null,
    val slideGroup: SlideGroupDto? = null,
    val notebookId: String? = null,
    val isTemplate: Boolean? = null,
    val lectionaryInfo: LectionaryInfoDto? = null,
    val exports: List<ExportDto>? = null,
    val occasions: List<OccasionInfoDto>? = null,
    val autoPublish: AutoPublishInfoDto? = null,
    val language: String? = null
)

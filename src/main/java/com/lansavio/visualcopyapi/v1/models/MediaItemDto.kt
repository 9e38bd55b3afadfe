package com.lansavio.visualcopyapi.v1.models

/**
 * Properties of a media item: its identifiers, available formats, rights and descriptive metadata.
 */
data class MediaItemDto(

    /**
     * The identifier for the media item.
     */
    val id: String? = null,

    /**
     * The identifier of the underlying media asset.
     */
    val assetId: String? = null,

    /**
     * The title for the media item.
     */
    val title: String? = null,

    /**
     * The identifier of the set this media item belongs to.
     */
    val setId: String? = null,

    /**
     * The identifier of the series this media item belongs to.
     */
    val seriesId: String? = null,

    /**
     * Specifies a hint on the item’s purpose.
     */
    val purpose: String? = null,

    /**
     * true when this media item can be edited by the current user.
     */
    val isEditable: Boolean? = null,

    /**
     * true when this media item can be deleted by the current user.
     */
    val isDeletable: Boolean? = null,

    /**
     * A short description of the type of media represented by the asset.
     */
    val kind: String? = null,

    /**
     * Provides a hint for how the asset should be rendered.
     */
    val rendering: String? = null,

    /**
     * The number of pages.
     */
    val pageCount: Int? = null,

    /**
     * Layout of the media item.
     */
    val layout: Layout? = null,

    /**
     * The language code in which this media item is published.
     */
    val language: String? = null,

    /**
     * The licensing rights applied to this media item.
     */
    val rights: MediaRightsDto? = null,

    /**
     * A copyright attribution to be made when using this media item.
     */
    val copyright: String? = null,

    /**
     * A description of the item’s contents.
     */
    val description: String? = null,

    /**
     * Collection of author information.
     */
    val authors: List<AuthorDto>? = null,

    /**
     * Information about the original form of media.
     */
    val original: MediaFileDto? = null,

    /**
     * Information about formats available for viewing.
     */
    val formats: List<MediaFormatDto>? = null,

    /**
     * Information about formats available for previewing.
     */
    val previewFormats: List<MediaFormatDto>? = null,

    /**
     * Format-specific properties that are available to an editor.
     */
    val fields: List<SmartMediaFieldDto>? = null,

    /**
     * A collection of media item ids that are related to the current item.
     */
    val relatedItems: List<String>? = null,

    /**
     * The number of ratings submitted for this media item.
     */
    val ratingCount: Int? = null,

    /**
     * The sum of ratings submitted for this media item. Divide by count for average rating.
     */
    val ratingTotal: Int? = null,

    /**
     * An optional set of tags associated with the media item.
     */
    val tags: List<MediaTagDto>? = null
)

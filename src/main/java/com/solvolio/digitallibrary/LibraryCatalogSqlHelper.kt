package com.solvolio.digitallibrary

import android.database.DatabaseUtils
import java.util.Locale

class LibraryCatalogSqlHelper
{
    ///
    /// Appends an SQL query clause to an SQL query, if that clause is not null or empty.
    /// \param [in] where - the sql query builder for the query to append to
    /// \param [in] newClause - the clause to append
    ///
    fun append(where:StringBuilder, newClause:String?)
    {
        // Null and empty clauses are skipped, so the "" results of getTypeClause and
        // getAudioClause can be passed straight in.
        if (!newClause.isNullOrEmpty())
        {
            // " and " only goes between clauses: appending "A" to "" gives "A", then appending "B"
            // gives "A and B".
            if (where.isNotEmpty())
            {
                where.append(" and ")
            }

            where.append(newClause)
        }
    }

    //
    // getTypeClause()
    //
    // Get the where clause to filter domain types
    //
    // Input:  types - the LbxTypes to filter
    // Output: returns - where clause for filtering to only allowed filterTypes
    //                   empty string if all types allowed
    //
    fun getTypeClause(types:Collection<CommonResourceType>) : String
    {
        var clause:String

        clause = ""
        // An empty collection gives "", meaning no type filter, because "Type in ()" is not valid
        // SQL.
        if (types.isNotEmpty()){
            // Each value is quoted and escaped by sqlEscapeString, so types A and B give Type in
            // ('A','B').
            clause = types
                .joinToString(separator = ",", prefix = "Type in (", postfix = ")", transform = { DatabaseUtils.sqlEscapeString(it.toString()) })
        }

        return clause;
    }

    //
    // getSearchAttrFromFilter()
    //
    // Extracts a search attribute from a filter
    //
    // Input:  filter - the filter string for a search attribute
    // Output: returns - the corresponding search attribute
    //                   the default searchText attribute if no other attribute specified
    //
    fun getSearchAttrFromFilter(filter:String) : String
    {
        var attr:String

        val flagAuth = "author"
        val flagTitle = "title"
        val flagAbrev = "abbrev"
        val flagPublisher = "publisher"
        val flagSubject = "subject"
        val flagType = "type"
        val flagLang = "lang"
        val flagRating = "rating"
        val flagSeries = "series"
        val flagMyTag = "mytag"
        val flagPubDate = "pubdate"
        val flagElectronicPubDate = "epubdate"

        attr = "SearchText"
        // A filter without a ':' prefix has no attribute.
        when (filter.lowercase(Locale.US).substringBefore(':', "")) {
            flagAuth -> attr = "Authors"
            flagTitle -> attr = "Title"
            flagAbrev -> attr = "AbbreviatedTitle"
            flagPublisher -> attr = "Publishers"
            flagSubject -> attr = "Subjects"
            flagType -> attr = "Type"
            flagLang -> attr = "Languages"
            flagRating -> attr = "UserRating"
            flagSeries -> attr = "Series"
            flagMyTag -> attr = "UserTags"
            flagPubDate -> attr = "PublicationDate"
            flagElectronicPubDate -> attr = "ElectronicPublicationDate"
        }

        return attr
    }

    //
    // removeFilterPrefix()
    //
    // Removes the filter prefix from a filter string.
    //
    // Input:  filter - filter string to process
    //         searchAttr - search attr specified by filter
    // Output: returns - filter string with prefix removed
    //
    fun removeFilterPrefix(filter:String, searchAttr:String) : String
    {
        var filterText:String
        filterText = filter

        // Text after an unrecognised prefix is kept whole: "foo:bar" stays "foo:bar", while
        // "title:bar" becomes "bar". Only the first colon splits, so "title:a:b" gives "a:b".
        if (filter.contains(':') && searchAttr != "SearchText")
        {
            filterText = filter.substringAfter(':')
        }

        return filterText
    }

    //
    // getAudioClause()
    //
    // Generates the where clause for filtering by audio.
    //
    // Input:  onlyAudio - true to filter to only audio
    // Output: returns - audio where clause
    //                   empty string, if onlyAudio is false
    //
    fun getAudioClause(onlyAudio:Boolean) : String
    {
        var clause:String

        clause = ""

        if (onlyAudio)
        {
            // The parentheses keep the OR alternatives together, so the Type condition applies to
            // each of them even after append joins this clause to others.
            clause = "Type Like 'lbx.media%' " +
                    "AND (Traits Like '%audio-source%' OR Traits Like '%media-type:audio%' " +
                    "OR ResourceId Like '%AUDIO' OR ResourceId Like '%:AUD%')"
        }

        return clause;
    }

    companion object
}

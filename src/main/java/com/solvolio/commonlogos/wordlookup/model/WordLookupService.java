package com.solvolio.commonlogos.wordlookup.model;

import android.net.Uri;
import android.util.Log;

import com.google.common.collect.ImmutableList;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.wordlookup.viewinterface.IWordLookup;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.WebServiceException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Connects to the WordLookupService, caches the Resource to make requests to it, and provides a method
 * to load word lookup data for the given fragment and location.
 */
public class WordLookupService extends ServiceBase implements IWordLookup
{
    private final Resource m_resource;

    /**
     * The cloned Resource is owned and closed by this service, so the caller still closes its own
     * Resource.
     */
    public WordLookupService(Resource resource)
    {
        // Hold onto our own copy of the Resource
        m_resource = resource.cloneResource();
    }

    /**
     * This function will check for WordLookupData in the given ResourceFragment and return data matched
     * to {@param textRange}. It calls the WordLookup Service directly which means this is a blocking
     * call and is not always guaranteed to return data for every word in {@param textRange}.
     */
    @Override
    public ImmutableList<WordData> getWordLookupData(ResourceTextRange textRange,
                                                     String resourceId)
    {
        verifyNotClosed();

        // Retrieve the offset associated with textRange.getStart to use as the lookup
        String positionStr = textRange != null ? textRange.getStart().saveToString() : "";

        // These stay empty if encoding fails.
        String encodedPositionStr = "";
        String encodedOid = "";
        String servicePath = "";
        try
        {
            encodedOid = URLEncoder.encode(resourceId, "UTF-8");
            encodedPositionStr = URLEncoder.encode(positionStr, "UTF-8");
            servicePath = "wordLookup/" + encodedOid + "?contentType=json" + "&position=" + encodedPositionStr;
        }
        catch (UnsupportedEncodingException ex)
        {
            Log.e("WordLookupService", ex.toString(), ex);
        }

        // Call into the WordLookupService to retrieve similar word lookup data
        try
        {
            Uri.Builder builder = new Uri.Builder();
            // appendPath and appendQueryParameter encode the raw id and position themselves.
            Uri serviceUri =
                    builder.encodedPath(LogosBaseUri.getBaseUri().libraryServerSecure).appendPath("wordLookup").appendPath(
                            resourceId)
                            .appendQueryParameter("contentType", "json")
                            .appendQueryParameter("position", positionStr).build();

            Log.i("WordLookupService", "Requesting word lookup - " + serviceUri);

            // This blocks on the network, so it must not run on the UI thread.
            WordLookupResponseDto responseObj =
                    (WordLookupResponseDto) JsonWebServiceRequest.create(getOrCreateConnectionForUri(serviceUri),
                                                                         WordLookupResponseDto.class)
                            .getJsonResponse().getJsonContent();

            // Cross reference textRange with the response to match the appropriate data
            return responseObj != null ? matchResponseTextRange(responseObj, textRange) : null;
        }
        catch (WebServiceException e)
        {
            Log.e("WordLookupService", "loadWordLookup failed", e);
        }

        return null;
    }

    @Override
    public void close()
    {
        verifyNotClosed();
        super.close();

        // Close our own copy of the Resource
        m_resource.close();
    }

    // WordLookup data does not have the correct text location assigned, so this function is
    // required to match the appropriate data.
    private ImmutableList<WordData> matchResponseTextRange(WordLookupResponseDto responseObj,
                                                           ResourceTextRange textRange)
    {
        // The per-resource lock is held for the whole loop, so all offset mapping runs under it.
        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
        {
            ImmutableList.Builder<WordData> builder = ImmutableList.builder();
            for (WordData word : responseObj.wordDataList)
            {
                // Offset returned is the indexed offset into the resource
                ResourceTextRange wordTextRange =
                        m_resource.createTextRangeFromIndexedOffset(word.indexedOffset,
                                                                    word.indexedLength,
                                                                    WorkState.NONE);
                if (wordTextRange == null)
                {
                    // Skip words that could not be mapped into textRange
                    continue;
                }

                // Only add words that are a part of the textRange we are requesting
                if (textRange != null && textRange.intersect(wordTextRange))
                {
                    // Add it to look up
                    builder.add(word);
                }
            }

            return builder.build();
        }
    }

    /**
     * Internal word lookup response DTO object that mimics how the response from the WordLookupService
     * is formed.
     */
    @KeepForProguard
    static class WordLookupResponseDto
    {
        /**
         * The public field name is the JSON key, so it must not be renamed.
         */
        public WordData[] wordDataList;
    }
}

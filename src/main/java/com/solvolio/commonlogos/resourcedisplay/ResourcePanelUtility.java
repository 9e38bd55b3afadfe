/*
 * Turns the app's ways of naming a resource location into what a reading panel needs, through
 * static methods that share no state. The app command dictionary from createLogos4AppCommand uses
 * the Id, Position and Reference keys that createUriFromLogos4FavoritesItemDictionary reads, so a
 * command can be turned straight into a logosres: URI. That URI builder also reads hw, art and off
 * keys, which the command builder never writes. createNavigateResourcePanelArgumentsForRequest
 * picks a single location from a navigation request and copies its inline search data into the
 * panel arguments.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.net.Uri;

import com.solvolio.commonlogos.ArticleResourceLocation;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.HeaderFooterOptions;
import com.solvolio.commonlogos.HeadwordResourceLocation;
import com.solvolio.commonlogos.IndexedOffsetResourceLocation;
import com.solvolio.commonlogos.LoadedPositionResourceLocation;
import com.solvolio.commonlogos.ReferenceFeatureLocation;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.ResourcePositionResourceLocation;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.StringUtility;

/**
 * Builds resource panel requests: Logos 4 "Resource" app commands, logosres: URIs from them, and
 * panel arguments from a navigation request.
 */
public final class ResourcePanelUtility {
    /**
     * Only static methods are offered, so no instance can be made.
     */
    private ResourcePanelUtility() {
    }

    /**
     * A "Resource" app command for the resource, with its saved position or reference; empty when
     * there is no resource id.
     */
    public static ParametersDictionary createLogos4AppCommand(String resourceId, String position, String reference) {
        ParametersDictionary command = new ParametersDictionary();
        // A null or empty id returns a dictionary with no entries at all, not even the command
        // name.
        if (StringUtility.isNullOrEmpty(resourceId))
            return command;

        // The empty key carries the command's name.
        command.put("", "Resource");
        command.put("Id", resourceId);
        if (!StringUtility.isNullOrEmpty(position))
            command.put("Position", position);
        if (!StringUtility.isNullOrEmpty(reference))
            command.put("Reference", reference);
        return command;
    }

    /**
     * A logosres: URI for a "Resource" favorites item or app command:
     * logosres:&lt;id&gt;?ref=&lt;reference&gt;&amp;pos=&lt;position&gt;&amp;hw=&amp;art=&amp;off=
     * (each part only when present).
     */
    public static Uri createUriFromLogos4FavoritesItemDictionary(ParametersDictionary item) {
        StringBuilder uri = new StringBuilder("logosres:");
        // A missing Id leaves just "logosres:"; encoding keeps characters such as ? or & in the id
        // from being read as the query.
        uri.append(Uri.encode(StringUtility.emptyIfNull(item.get("Id"))));
        // The first part written gets "?" and each later one "&", e.g. Reference "John 3:16" plus
        // hw "x" with no Position gives logosres:id?ref=John%203%3A16&hw=x.
        String separator = "?";
        // The array order fixes the order of the parts in the URI; null or empty values are
        // skipped.
        String[][] parts = {
                {"ref", item.get("Reference")},
                {"pos", item.get("Position")},
                {"hw", item.get("hw")},
                {"art", item.get("art")},
                {"off", item.get("off")}};
        for (String[] part : parts) {
            if (!StringUtility.isNullOrEmpty(part[1])) {
                uri.append(separator).append(part[0]).append('=').append(Uri.encode(part[1]));
                separator = "&";
            }
        }
        return Uri.parse(uri.toString());
    }

    /**
     * Panel arguments for the request: its resource and the first place it names (position,
     * reference, headword, saved position, offset, article), else defaultLocation.
     */
    public static NavigateResourcePanelArguments createNavigateResourcePanelArgumentsForRequest(
            ReadingPanelNavigationArguments panelNavigationArguments,
            ResourcePanelNavigationRequest request,
            ResourceLocationRequirement locationRequirement,
            FeatureLocation defaultLocation,
            HeaderFooterOptions headerFooterOptions) {
        // The resource may come only from the request's position, and may be null, in which case
        // resourceId is null too.
        Resource resource = request.getPrimaryResource();
        String resourceId = resource != null ? resource.getResourceId() : null;

        // The else-if order sets priority: with both a position and a reference set, only the
        // position is used. With none set, defaultLocation is used as given, even if null. Saved
        // position, offset and article locations are built with resourceId, which is null when
        // there is no resource.
        FeatureLocation location = defaultLocation;
        if (request.position != null)
            location = new LoadedPositionResourceLocation(request.position);
        else if (request.reference != null)
            location = new ReferenceFeatureLocation(request.reference);
        else if (request.headword != null)
            location = new HeadwordResourceLocation(request.headword);
        else if (request.savedPosition != null)
            location = new ResourcePositionResourceLocation(resourceId, request.savedPosition);
        else if (request.resourceOffset != null)
            location = new IndexedOffsetResourceLocation(resourceId, request.resourceOffset);
        else if (request.articleId != null)
            location = new ArticleResourceLocation(resourceId, request.articleId);

        // Only the resource, the chosen location and the inline search fields come from the
        // request; the other arguments come from this method's parameters.
        NavigateResourcePanelArguments args = new NavigateResourcePanelArguments();
        args.resource = resource;
        // Here the requested id is always the shown resource's own id.
        args.requestedResourceId = resourceId;
        args.panelNavigationArguments = panelNavigationArguments;
        args.location = location;
        args.locationRequirement = locationRequirement;
        args.inlineSearchDisplayData = request.inlineSearchDisplayData;
        args.inlineSearchMatches = request.inlineSearchMatches;
        args.inlineSearchQuery = request.inlineSearchQuery;
        args.inlineSearchReferenceRangeTitle = request.inlineSearchReferenceRangeTitle;
        args.headerFooterOptions = headerFooterOptions;
        return args;
    }
}

// Stand-in for the .NET core's DocumentSharingApi: the group reading plans shared with the user (stubs/data
// documents/group-reading-plans.json plus those the server keeps) and connecting the user to one of them.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DocumentSharingApiHandler extends DotNetApiHandler
{
	/** Group reading plans kept by the server (DocumentDto shape, plus an optional "culture"); they win over the samples. */
	static final String PLANS = "group-reading-plans";
	/** The plans the user connected to, by document id (the document as it was when connected). */
	static final String CONNECTIONS = "group-reading-plan-connections";
	static final String SAMPLE_PLANS = "documents/group-reading-plans.json";

	public DocumentSharingApiHandler(DataStore store)
	{
		super(store, "DocumentSharingApi");
	}

	@Override
	protected JsonNode call(String method, JsonNode request, Request httpRequest) throws Exception
	{
		switch (method)
		{
		case "getGroupReadingPlans":
			return getGroupReadingPlans(request, httpRequest);
		case "connect":
		{
			String documentId = request.path("documentId").asText(null);
			ObjectNode plan = documentId == null ? null : plans().get(documentId);
			if (plan == null)
				throw new ApiError("NotFound", "No shared document has the id " + documentId + ".");
			if (m_store.get(CONNECTIONS, documentId) == null)
			{
				plan.put("downloadCount", plan.path("downloadCount").asInt() + 1);
				m_store.put(PLANS, documentId, plan);
				m_store.put(CONNECTIONS, documentId, plan);
			}
			return JSON.createObjectNode();
		}
		default:
			throw ApiError.unknownMethod("DocumentSharingApi", method);
		}
	}

	private JsonNode getGroupReadingPlans(JsonNode request, Request httpRequest)
	{
		String filter = request.path("filter").asText("").trim().toLowerCase(Locale.ROOT);
		String culture = request.hasNonNull("culture") ? request.get("culture").asText() : httpRequest.header("Accept-Language");
		String language = culture == null || culture.isEmpty() ? null : Locale.forLanguageTag(culture.replace('_', '-')).getLanguage();
		boolean showDownloaded = !request.hasNonNull("showDownloaded") || request.get("showDownloaded").asBoolean();

		List<ObjectNode> matches = new ArrayList<>();
		for (ObjectNode plan : plans().values())
		{
			if (!filter.isEmpty() && !plan.path("title").asText("").toLowerCase(Locale.ROOT).contains(filter))
				continue;
			String planCulture = plan.path("culture").asText("");
			if (language != null && !language.isEmpty() && !planCulture.isEmpty()
					&& !Locale.forLanguageTag(planCulture).getLanguage().equals(language))
				continue;
			if (!showDownloaded && m_store.get(CONNECTIONS, plan.path("documentId").asText()) != null)
				continue;
			matches.add(plan);
		}

		Comparator<ObjectNode> order;
		switch (request.path("sortOrder").asText("TITLE"))
		{
		case "MODIFIED_DATE":
			order = Comparator.comparing(plan -> plan.path("modifiedDate").asText(""));
			break;
		case "DOWNLOAD_COUNT":
			order = Comparator.comparingInt(plan -> plan.path("downloadCount").asInt());
			break;
		default:
			order = Comparator.comparing(plan -> plan.path("title").asText(""), String.CASE_INSENSITIVE_ORDER);
			break;
		}
		if ("DESCENDING".equals(request.path("sortDirection").asText()))
			order = order.reversed();
		matches.sort(order);

		int offset = Math.max(0, request.path("offset").asInt(0));
		int limit = request.hasNonNull("limit") ? Math.max(0, request.get("limit").asInt()) : Integer.MAX_VALUE;
		ArrayNode page = JSON.createArrayNode();
		for (int index = offset; index < matches.size() && page.size() < limit; index++)
		{
			ObjectNode document = matches.get(index).deepCopy();
			document.remove("culture");
			page.add(document);
		}
		ObjectNode response = JSON.createObjectNode();
		response.put("totalCount", matches.size());
		response.set("groupReadingPlans", page);
		return response;
	}

	/** The sample plans, then those the server keeps, by document id. */
	private Map<String, ObjectNode> plans()
	{
		Map<String, ObjectNode> plans = new LinkedHashMap<>();
		JsonNode samples = DataStore.readSample(SAMPLE_PLANS);
		if (samples != null)
		{
			for (JsonNode plan : samples)
				plans.put(plan.path("documentId").asText(), plan.deepCopy());
		}
		for (JsonNode plan : m_store.list(PLANS))
			plans.put(plan.path("documentId").asText(), plan.deepCopy());
		return plans;
	}
}

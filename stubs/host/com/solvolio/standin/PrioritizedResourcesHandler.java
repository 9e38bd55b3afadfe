// Stand-in for the library catalog API's prioritized resources (POST /library-catalog/v2 {filter: {field: "resourceType",
// value}, limit, milestoneIndexQuery: {dataType | language}}): the sample resources of that type, in file order.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public final class PrioritizedResourcesHandler extends StandInHandler
{
	public PrioritizedResourcesHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/library-catalog/v2";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("POST") || !request.path.isEmpty())
			throw request.notFound();
		JsonNode body = request.json();
		String type = body.path("filter").path("field").asText().equals("resourceType") ? body.path("filter").path("value").asText(null) : null;
		String dataType = body.path("milestoneIndexQuery").path("dataType").asText(null);
		String language = body.path("milestoneIndexQuery").path("language").asText(null);
		int limit = body.path("limit").asInt(100);

		ObjectNode answer = JSON.createObjectNode();
		ArrayNode records = answer.putArray("records");
		for (JsonNode resource : SampleTexts.resources())
		{
			boolean matches = (type == null || type.equals(resource.path("type").asText())) &&
				(dataType == null || contains(resource.path("milestoneDataTypes"), dataType)) &&
				(language == null || contains(resource.path("languages"), language));
			if (matches && records.size() < limit)
				records.addObject().put("resourceId", resource.path("resourceId").asText());
		}
		request.reply(answer);
	}

	private static boolean contains(JsonNode values, String value)
	{
		for (JsonNode each : values)
		{
			if (each.asText().equals(value))
				return true;
		}
		return false;
	}
}

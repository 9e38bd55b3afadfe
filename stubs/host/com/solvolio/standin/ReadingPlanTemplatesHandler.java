// Stand-in for the reading-plan template web service: GET /reading-plans/v1/templates (every template in
// stubs/data/readingplans/templates.json) and GET /reading-plans/v1/templates/<templateId> (one, or 404).
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;

public final class ReadingPlanTemplatesHandler extends StandInHandler
{
	public ReadingPlanTemplatesHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/reading-plans/v1/templates";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("GET"))
			throw request.notFound();
		JsonNode templates = DataStore.readSample("readingplans/templates.json");
		if (request.path.isEmpty() || request.path.equals("/")) {
			request.reply(templates);
			return;
		}
		String templateId = request.path.substring(1);
		for (JsonNode template : templates) {
			if (templateId.equals(template.path("templateId").asText()))	{
				request.reply(template);
				return;
			}
		}
		throw request.notFound();
	}
}

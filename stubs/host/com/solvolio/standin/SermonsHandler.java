// Stand-in for the sermons web service (sermons/v1/sermons): a sermon's rich text and its presenter (preaching mode) page;
// the user's sermons (samples in stubs/data/documents/sermons.json) reach the app through the "Sermons" sync item.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public final class SermonsHandler extends StandInHandler
{
	static final String SYNC_ITEM = "Sermons";

	public SermonsHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/sermons";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("POST"))
			throw request.notFound();
		if (AccountsHandler.authenticatedUser(m_store, request.header("Authorization")) == null)
			throw new HttpError(401, "Sign in first.");
		JsonNode sermon = sample(request.json().path("id").asText());
		ObjectNode reply = JSON.createObjectNode();
		switch (request.path)
		{
		case "/v1/sermons/richtextcontent":
			reply.put("content", sermon.path("richText").asText());
			break;
		case "/v1/sermons/presentercontent":
			String theme = request.json().path("theme").asText("light").toLowerCase();
			reply.put("content", sermon.path("presenterHtml").asText().replace("%THEME%", theme));
			break;
		default:
			throw request.notFound();
		}
		request.reply(reply);
	}

	/** Puts the sample sermons the user's "Sermons" sync item doesn't hold yet into it. */
	static void addSampleSermons(DataStore store, int userId)
	{
		for (JsonNode sermon : DataStore.readSample("documents/sermons.json"))
		{
			if (store.get("sync-" + userId + "-" + SYNC_ITEM, sermon.path("id").asText()) != null)
				continue;
			ObjectNode document = JSON.createObjectNode();
			document.put("id", sermon.path("id").asText());
			document.put("kind", "Sermon");
			document.put("title", sermon.path("title").asText());
			SyncHandler.putDocument(store, userId, SYNC_ITEM, document);
		}
	}

	private static JsonNode sample(String id)
	{
		for (JsonNode sermon : DataStore.readSample("documents/sermons.json"))
		{
			if (sermon.path("id").asText().equals(id))
				return sermon;
		}
		throw new HttpError(404, "No sermon " + id);
	}
}

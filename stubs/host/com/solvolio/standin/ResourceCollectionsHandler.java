// Stand-in for the resource collections service: GET /collections/v1/collections gives the signed-in user's
// collections of resources ({id, title, resourceIds}) from stubs/data/resourcecollections/collections.json.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

public final class ResourceCollectionsHandler extends StandInHandler
{
	public ResourceCollectionsHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/collections/v1/collections";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("GET") || !(request.path.isEmpty() || request.path.equals("/")))
			throw request.notFound();
		JsonNode user = AccountsHandler.authenticatedUser(m_store, request.header("Authorization"));
		if (user == null)
			throw new HttpError(401, "Sign in first.");

		int userId = user.path("userId").asInt();
		ArrayNode collections = JSON.createArrayNode();
		for (JsonNode collection : DataStore.readSample("resourcecollections/collections.json"))
		{
			if (collection.path("userId").asInt() == userId)
				collections.add(collection);
		}
		request.reply(collections);
	}
}

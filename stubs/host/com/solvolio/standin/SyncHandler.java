// Stand-in for the sync service (sync/v1/<item>): each signed-in user's documents of a sync item (e.g. "ReadingPlans"),
// kept with a growing revision; a client asks for those changed since the revision it synced last.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public final class SyncHandler extends StandInHandler
{
	private static final String READING_PLANS = "ReadingPlans";

	public SyncHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/sync/v1";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		String item = request.path.isEmpty() ? "" : request.path.substring(1);
		if (!request.method.equals("GET") || item.isEmpty() || item.contains("/"))
			throw request.notFound();
		JsonNode user = AccountsHandler.authenticatedUser(m_store, request.header("Authorization"));
		if (user == null)
			throw new HttpError(401, "Sign in first.");

		int userId = user.path("userId").asInt();
		if (item.equals(READING_PLANS))
			addConnectedPlans(userId);
		if (item.equals(SermonsHandler.SYNC_ITEM))
			SermonsHandler.addSampleSermons(m_store, userId);

		long since = Long.parseLong(request.query.getOrDefault("since", "0"));
		long revision = 0;
		ArrayNode documents = JSON.createArrayNode();
		for (JsonNode document : m_store.list(collection(userId, item)))
		{
			long documentRevision = document.path("revision").asLong();
			revision = Math.max(revision, documentRevision);
			if (documentRevision > since)
				documents.add(document);
		}
		ObjectNode reply = JSON.createObjectNode();
		reply.put("revision", Math.max(revision, since));
		reply.set("documents", documents);
		request.reply(reply);
	}

	/**
	 * Keeps a document (with its "id") in a user's sync item under the next revision, so the user's next sync of
	 * the item gets it.
	 */
	static synchronized void putDocument(DataStore store, int userId, String item, ObjectNode document)
	{
		String collection = collection(userId, item);
		long revision = 0;
		for (JsonNode kept : store.list(collection))
			revision = Math.max(revision, kept.path("revision").asLong());
		ObjectNode copy = document.deepCopy();
		copy.put("revision", revision + 1);
		store.put(collection, copy.path("id").asText(), copy);
	}

	// The group reading plans joined through DocumentSharingApi.connect become the user's reading plan documents.
	private void addConnectedPlans(int userId)
	{
		for (JsonNode plan : m_store.list(DocumentSharingApiHandler.CONNECTIONS))
		{
			String id = "Document:ReadingPlan:" + plan.path("documentId").asText().replace("-", "");
			if (m_store.get(collection(userId, READING_PLANS), id) != null)
				continue;
			ObjectNode document = JSON.createObjectNode();
			document.put("id", id);
			document.put("kind", "ReadingPlan");
			document.put("title", plan.path("title").asText());
			document.set("modifiedDate", plan.path("modifiedDate"));
			document.set("creator", plan.path("creator"));
			document.set("collaborationGroup", plan.path("collaborationGroup"));
			document.set("culture", plan.path("culture"));
			putDocument(m_store, userId, READING_PLANS, document);
		}
	}

	private static String collection(int userId, String item)
	{
		return "sync-" + userId + "-" + item;
	}
}

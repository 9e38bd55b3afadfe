// Stand-in for the update server of installs outside the store (GET updates/<channel>/manifest.json, UpdateManager):
// each channel's manifest {versionCode, versionName} is kept in collection "update-manifests" (id = channel); none is 404.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;

public final class UpdatesHandler extends StandInHandler
{
	public static final String MANIFESTS = "update-manifests";

	public UpdatesHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/updates";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		String[] parts = request.path.split("/");
		if (!request.method.equals("GET") || parts.length != 3 || !parts[2].equals("manifest.json"))
			throw request.notFound();
		JsonNode manifest = m_store.get(MANIFESTS, parts[1]);
		if (manifest == null)
			throw new HttpError(404, "No updates on channel " + parts[1]);
		request.reply(manifest);
	}
}

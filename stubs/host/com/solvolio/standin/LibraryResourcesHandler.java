// Stand-in for the library resources service (GET /library-resources/<resourceId>/<version>): the resource file = the sample resource (stubs/data/resources/*.json) with that id.
// Each resource fetched is recorded (collection "library-resource-downloads"): the catalog then offers its "newerVersion", if it has one.
package com.solvolio.standin;

import java.io.File;
import java.nio.file.Files;

public final class LibraryResourcesHandler extends StandInHandler
{
	public LibraryResourcesHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/library-resources";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		String[] parts = request.path.split("/");
		if (!request.method.equals("GET") || parts.length != 3)
			throw request.notFound();
		File[] files = DataStore.sampleFile(LibraryCatalogHandler.SAMPLE_RESOURCES).listFiles((dir, name) -> name.endsWith(".json"));
		for (File file : files == null ? new File[0] : files)
		{
			if (parts[1].equals(JSON.readTree(file).path("resourceId").asText()))
			{
				m_store.put(LibraryCatalogHandler.DOWNLOADS, parts[1], JSON.createObjectNode().put("version", parts[2]));
				request.exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				send(request.exchange, 200, Files.readAllBytes(file.toPath()));
				return;
			}
		}
		throw new HttpError(404, "No resource " + parts[1]);
	}
}

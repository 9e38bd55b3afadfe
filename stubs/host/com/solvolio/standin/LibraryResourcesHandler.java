// Stand-in for the library resources service (GET /library-resources/<resourceId>/<version>): the resource file, which is
// the engine stand-in's sample resource (stubs/data/resources/*.json) with that id; 404 for an unknown id or another version.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;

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
			JsonNode resource = JSON.readTree(file);
			if (parts[1].equals(resource.path("resourceId").asText()) && parts[2].equals(resource.path("version").asText()))
			{
				request.replyBytes(200, "application/json", Files.readAllBytes(file.toPath()));
				return;
			}
		}
		throw request.notFound();
	}
}

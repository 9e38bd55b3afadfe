// Stand-in for the library resources service (GET library-resources/<resourceId>/<version>): the resource file itself,
// i.e. the engine stand-in's sample resource (stubs/data/resources/*.json) with that id; another version or id is 404.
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
			if (resource.path("resourceId").asText().equals(parts[1]) && resource.path("version").asText().equals(parts[2]))
			{
				request.replyBytes(200, "application/json", Files.readAllBytes(file.toPath()));
				return;
			}
		}
		throw new HttpError(404, "No resource " + parts[1] + " version " + parts[2]);
	}
}

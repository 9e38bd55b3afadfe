// Stand-in for the covers' image host (images.example, which the device's network reaches as this server's /images.example):
// GET /images.example/<cover id>/cover.jpg and /images.example/<cover id>/50x80/cover.jpg answer the plain placeholder cover
// (stubs/data/images/cover.jpg, one solid shape) for each sample resource of the catalog, its cover id the resource id
// lowercased with ':' as '_'; any other address is not found.
package com.solvolio.standin;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

public final class CoverImagesHandler extends StandInHandler
{
	public CoverImagesHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/images.example";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		String[] parts = request.path.split("/");
		if (!request.method.equals("GET") || !(parts.length == 3 || parts.length == 4 && parts[2].equals("50x80")) || !parts[0].isEmpty() || !parts[parts.length - 1].equals("cover.jpg"))
			throw request.notFound();
		for (File file : LibraryCatalogHandler.sampleResources())
		{
			String resourceId = JSON.readTree(file).path("resourceId").asText();
			if (resourceId.replace("{}", "").replace(':', '_').toLowerCase(Locale.US).equals(parts[1]))
			{
				request.replyBytes(200, "image/jpeg", Files.readAllBytes(DataStore.sampleFile("images/cover.jpg").toPath()));
				return;
			}
		}
		throw request.notFound();
	}
}

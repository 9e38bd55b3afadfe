// Stand-in for the mobile API's inline search (POST /mobile-api/v1/search/contextkinds and /inline): the query's words in
// one sample resource, each paragraph holding all of them its context, at the engine stand-in's indexed offsets.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MobileSearchHandler extends StandInHandler
{
	private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}']+");

	public MobileSearchHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/mobile-api/v1/search";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("POST"))
			throw request.notFound();
		JsonNode body = request.json();
		String resourceId = body.path("resourceId").asText();
		JsonNode resource = SampleTexts.resource(resourceId);
		if (resource == null)
			throw new HttpError(404, "No resource " + resourceId);
		ObjectNode reply = JSON.createObjectNode();
		reply.put("resourceId", resourceId);
		switch (request.path)
		{
		case "/contextkinds":
			// the samples' contexts are their paragraphs
			reply.putArray("contextualizationKinds").add("PARAGRAPH");
			break;
		case "/inline":
			List<String> words = SampleTexts.words(body.path("query").asText());
			if (words.isEmpty())
				throw new HttpError(400, "query is required");
			ArrayNode hits = reply.putArray("searchHits");
			int offset = 0;
			for (SampleTexts.Paragraph paragraph : SampleTexts.paragraphs(resource))
			{
				StringBuilder text = new StringBuilder();
				for (String[] run : SampleTexts.runs(paragraph.xml))
					text.append(run[0]);
				if (SampleTexts.words(paragraph.text).containsAll(words))
				{
					Matcher word = WORD.matcher(text);
					while (word.find())
					{
						int termId = words.indexOf(word.group().toLowerCase(Locale.ROOT));
						if (termId < 0)
							continue;
						ObjectNode hit = hits.addObject();
						hit.put("offset", offset + word.start());
						hit.put("length", word.group().length());
						hit.put("contextOffset", offset);
						hit.put("contextLength", text.length());
						hit.put("header", paragraph.title());
						hit.put("subHeader", paragraph.articleTitle);
						hit.put("termId", termId);
						hit.put("isRightToLeft", false);
					}
				}
				offset += text.length() + 1;
			}
			reply.put("resourceVersion", resource.path("version").asText());
			reply.put("totalHits", hits.size());
			reply.put("contextualizationKind", body.path("contextualizationKind").asText("PARAGRAPH"));
			break;
		default:
			throw request.notFound();
		}
		request.reply(reply);
	}
}

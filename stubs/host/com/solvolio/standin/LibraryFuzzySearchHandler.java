// Stand-in for the library API's fuzzy search (GET /library/fuzzysearch): paragraphs of the sample resources that
// hold any word of the query, for when the exact search finds nothing.
package com.solvolio.standin;

public final class LibraryFuzzySearchHandler extends LibrarySearchHandler
{
	public LibraryFuzzySearchHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/library/fuzzysearch";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("GET") || !request.path.isEmpty())
			throw request.notFound();
		request.reply(page(request, find(request, "true".equals(request.query.get("useCrossRefField")), true)));
	}
}

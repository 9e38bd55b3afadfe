// Stand-in for the homepage prayer-list service (GET /homepage/v1/prayer-lists): a summary of each prayer list the
// signed-in user sees (PrayersHandler's lists): today's prayers still to pray, or else the next day within a week that has some.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class HomepagePrayerListsHandler extends StandInHandler
{
	/** How many prayer titles a summary names; the rest are counted in moreCount. */
	private static final int SHOWN = 3;

	public HomepagePrayerListsHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/homepage/v1/prayer-lists";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("GET") || !request.path.isEmpty())
			throw request.notFound();
		JsonNode user = AccountsHandler.authenticatedUser(m_store, request.header("Authorization"));
		if (user == null)
			throw new HttpError(401, "Sign in first.");
		String userId = user.path("userId").asText();
		PrayersHandler prayers = new PrayersHandler(m_store);
		prayers.seedSamples();

		LocalDate today = LocalDate.now();
		ArrayNode answer = JSON.createArrayNode();
		for (JsonNode list : m_store.list(PrayersHandler.COLLECTION))
		{
			if (!prayers.canSee(list, userId))
				continue;
			LocalDate day = today;
			List<String> titles = titlesOn(list, day, userId);
			boolean anyToday = !titles.isEmpty() || !titlesOn(list, day, null).isEmpty();
			while (!anyToday && titles.isEmpty() && day.isBefore(today.plusDays(7)))
			{
				day = day.plusDays(1);
				titles = titlesOn(list, day, null);
			}
			ObjectNode summary = answer.addObject();
			summary.put("documentId", list.path("id").asText());
			summary.put("title", list.path("title").asText());
			summary.put("isToday", anyToday);
			summary.put("day", anyToday || titles.isEmpty() ? null : day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
			ArrayNode shown = summary.putArray("prayers");
			titles.stream().limit(SHOWN).forEach(shown::add);
			summary.put("moreCount", Math.max(0, titles.size() - SHOWN));
			summary.put("status", anyToday && titles.isEmpty() ? 1 : 0);
		}
		request.reply(answer);
	}

	/** Titles of the list's prayers scheduled on the day; with a user, only those the user has not prayed that day. */
	private static List<String> titlesOn(JsonNode list, LocalDate day, String userId)
	{
		List<String> titles = new ArrayList<>();
		for (JsonNode prayer : list.path("prayers"))
		{
			String lastPrayed = userId == null ? null : prayer.path("lastPrayedBy").path(userId).asText(null);
			boolean prayed = lastPrayed != null && lastPrayed.startsWith(day.toString());
			if (PrayersHandler.isScheduledOn(prayer, day) && !prayed)
				titles.add(prayer.path("title").asText());
		}
		return titles;
	}
}

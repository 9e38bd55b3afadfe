// Stand-in for the prayers web service (prayers/v1): the signed-in user's private prayer lists and the lists of the
// groups they belong to, with their prayers and schedules (collection "prayer-lists"; samples in stubs/data/prayers).
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PrayersHandler extends StandInHandler
{
	static final String COLLECTION = "prayer-lists";
	private static final String SEEDED = "prayer-lists-seeded";

	public PrayersHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/prayers/v1";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		JsonNode user = AccountsHandler.authenticatedUser(m_store, request.header("Authorization"));
		if (user == null)
			throw new HttpError(401, "Sign in first.");
		String userId = user.path("userId").asText();
		seedSamples();

		String[] parts = request.path.isEmpty() ? new String[0] : request.path.substring(1).split("/");
		if (parts.length == 0 || !parts[0].equals("lists"))
			throw request.notFound();
		String method = request.method;

		if (parts.length == 1)
		{
			if (method.equals("GET"))
			{
				ArrayNode lists = JSON.createArrayNode();
				for (JsonNode list : m_store.list(COLLECTION))
				{
					if (canSee(list, userId))
						lists.add(reply(list, userId));
				}
				request.reply(lists);
				return;
			}
			if (method.equals("POST"))
			{
				JsonNode body = request.json();
				String title = body.path("title").asText("").trim();
				if (title.isEmpty())
					throw new HttpError(400, "A prayer list needs a title.");
				String groupId = textOrNull(body, "groupId");
				if (groupId != null && !memberGroupIds(userId).contains(groupId))
					throw new HttpError(403, "Not a member of the group.");
				ObjectNode list = JSON.createObjectNode();
				list.put("id", m_store.newId());
				list.put("title", title);
				list.put("groupId", groupId);
				list.put("ownerUserId", userId);
				ArrayNode prayers = list.putArray("prayers");
				if (body.path("prayers").isArray())
				{
					for (JsonNode prayer : body.get("prayers"))
						prayers.add(newPrayer(prayer, userId));
				}
				m_store.put(COLLECTION, list.get("id").asText(), list);
				request.reply(201, reply(list, userId));
				return;
			}
			throw request.notFound();
		}

		ObjectNode list = findList(parts[1], userId);
		if (parts.length == 2)
		{
			switch (method)
			{
			case "GET":
				request.reply(reply(list, userId));
				return;
			case "PUT":
			{
				requireOwner(list, userId);
				JsonNode body = request.json();
				if (body.hasNonNull("title"))
					list.put("title", body.get("title").asText());
				m_store.put(COLLECTION, list.get("id").asText(), list);
				request.reply(reply(list, userId));
				return;
			}
			case "DELETE":
				requireOwner(list, userId);
				m_store.remove(COLLECTION, list.get("id").asText());
				request.reply(204, "");
				return;
			default:
				throw request.notFound();
			}
		}

		if (!parts[2].equals("prayers"))
			throw request.notFound();
		ArrayNode prayers = (ArrayNode) list.withArray("prayers");

		if (parts.length == 3 && method.equals("POST"))
		{
			ObjectNode prayer = newPrayer(request.json(), userId);
			prayers.add(prayer);
			m_store.put(COLLECTION, list.get("id").asText(), list);
			request.reply(201, replyPrayer(prayer, userId));
			return;
		}
		if (parts.length < 4)
			throw request.notFound();

		int index = indexOfPrayer(prayers, parts[3]);
		if (index < 0)
			throw new HttpError(404, "No such prayer.");
		ObjectNode prayer = (ObjectNode) prayers.get(index);

		if (parts.length == 5 && parts[4].equals("pray") && method.equals("POST"))
		{
			prayer.with("lastPrayedBy").put(userId, now());
			m_store.put(COLLECTION, list.get("id").asText(), list);
			request.reply(replyPrayer(prayer, userId));
			return;
		}
		if (parts.length != 4)
			throw request.notFound();

		if (method.equals("PUT"))
		{
			if (!userId.equals(prayer.path("userId").asText()))
				throw new HttpError(403, "Only the prayer's owner can change it.");
			JsonNode body = request.json();
			for (Iterator<Map.Entry<String, JsonNode>> fields = body.fields(); fields.hasNext(); )
			{
				Map.Entry<String, JsonNode> field = fields.next();
				if (!field.getValue().isNull() && STORED_FIELDS.contains(field.getKey()))
					prayer.set(field.getKey(), field.getValue());
			}
			prayer.put("modified", now());
			m_store.put(COLLECTION, list.get("id").asText(), list);
			request.reply(replyPrayer(prayer, userId));
			return;
		}
		if (method.equals("DELETE"))
		{
			if (!userId.equals(prayer.path("userId").asText()) && !userId.equals(list.path("ownerUserId").asText()))
				throw new HttpError(403, "Only the prayer's owner can delete it.");
			prayers.remove(index);
			m_store.put(COLLECTION, list.get("id").asText(), list);
			request.reply(204, "");
			return;
		}
		throw request.notFound();
	}

	/**
	 * Whether a prayer falls on the day by its schedule (repeating, not answered, within its dates, on its day of the
	 * week / month / year, every recurrenceInterval days, weeks, months or years from its start).
	 */
	static boolean isScheduledOn(JsonNode prayer, LocalDate day)
	{
		if (!prayer.path("repeats").asBoolean(false) || "ANSWERED".equals(prayer.path("status").asText()))
			return false;
		JsonNode frequency = prayer.path("frequency");
		LocalDate start = frequency.path("startDateSelected").asBoolean(false) ? day(frequency.path("startDate").asText(null)) : null;
		LocalDate end = frequency.path("endDateSelected").asBoolean(false) ? day(frequency.path("endDate").asText(null)) : null;
		if ((start != null && day.isBefore(start)) || (end != null && day.isAfter(end)))
			return false;
		LocalDate anchor = start != null ? start : createdDay(prayer);

		JsonNode limiter = frequency.path("limiter");
		int interval = Math.max(1, limiter.path("recurrenceInterval").asInt(1));
		switch (limiter.path("kind").asText("DAY"))
		{
		case "WEEK":
		{
			LocalDate anchorWeek = anchor.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
			LocalDate week = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
			return ChronoUnit.WEEKS.between(anchorWeek, week) % interval == 0 && isWeekDay(limiter.path("week"), day, anchor);
		}
		case "MONTH":
		{
			if (ChronoUnit.MONTHS.between(YearMonth.from(anchor), YearMonth.from(day)) % interval != 0)
				return false;
			JsonNode month = limiter.path("month");
			if ("ORDINALWEEKDAY".equals(month.path("option").asText()))
			{
				DayOfWeek dayOfWeek = month.hasNonNull("dayOfWeekInMonth") ? DayOfWeek.valueOf(month.get("dayOfWeekInMonth").asText()) : anchor.getDayOfWeek();
				int ordinal = month.path("ordinalDayInMonth").asInt(1);
				return day.getDayOfWeek() == dayOfWeek && (day.getDayOfMonth() - 1) / 7 + 1 == ordinal;
			}
			int dayOfMonth = month.path("dayOfMonth").asInt(anchor.getDayOfMonth());
			return day.getDayOfMonth() == Math.min(dayOfMonth, day.lengthOfMonth());
		}
		case "YEAR":
		{
			LocalDate date = day(limiter.path("year").path("specificDate").asText(null));
			if (date == null)
				date = anchor;
			return ChronoUnit.YEARS.between(anchor.withDayOfYear(1), day.withDayOfYear(1)) % interval == 0 &&
				day.getMonth() == date.getMonth() && day.getDayOfMonth() == Math.min(date.getDayOfMonth(), day.lengthOfMonth());
		}
		default:
			return ChronoUnit.DAYS.between(anchor, day) % interval == 0;
		}
	}

	private static boolean isWeekDay(JsonNode week, LocalDate day, LocalDate anchor)
	{
		boolean anySet = false;
		for (DayOfWeek dayOfWeek : DayOfWeek.values())
			anySet |= week.path(dayOfWeek.name().toLowerCase()).asBoolean(false);
		if (!anySet)
			return day.getDayOfWeek() == anchor.getDayOfWeek();
		return week.path(day.getDayOfWeek().name().toLowerCase()).asBoolean(false);
	}

	private ObjectNode reply(JsonNode list, String userId)
	{
		ObjectNode reply = JSON.createObjectNode();
		reply.put("id", list.path("id").asText());
		reply.put("title", list.path("title").asText());
		reply.set("groupId", list.path("groupId").isMissingNode() ? JSON.nullNode() : list.get("groupId"));
		ArrayNode prayers = reply.putArray("prayers");
		for (JsonNode prayer : list.path("prayers"))
			prayers.add(replyPrayer(prayer, userId));
		return reply;
	}

	private static ObjectNode replyPrayer(JsonNode prayer, String userId)
	{
		ObjectNode reply = JSON.createObjectNode();
		for (String field : STORED_FIELDS)
		{
			if (prayer.has(field))
				reply.set(field, prayer.get(field));
		}
		reply.put("id", prayer.path("id").asText());
		reply.put("userId", prayer.path("userId").asText());
		reply.put("prayerOwner", userId.equals(prayer.path("userId").asText()));
		String lastPrayed = prayer.path("lastPrayedBy").path(userId).asText(null);
		reply.put("lastPrayed", lastPrayed);
		reply.put("modified", prayer.path("modified").asText(null));

		LocalDate today = LocalDate.now();
		boolean todaysPrayer = isScheduledOn(prayer, today);
		boolean prayedToday = lastPrayed != null && today.equals(day(lastPrayed));
		reply.put("todaysPrayer", todaysPrayer);
		reply.put("needsPrayerToday", todaysPrayer && !prayedToday);
		return reply;
	}

	private ObjectNode newPrayer(JsonNode body, String userId)
	{
		String title = body.path("title").asText("").trim();
		if (title.isEmpty())
			throw new HttpError(400, "A prayer needs a title.");
		ObjectNode prayer = JSON.createObjectNode();
		for (String field : STORED_FIELDS)
		{
			if (body.hasNonNull(field))
				prayer.set(field, body.get(field));
		}
		prayer.put("id", m_store.newId());
		prayer.put("userId", userId);
		prayer.put("repeats", body.path("repeats").asBoolean(false));
		if (!prayer.hasNonNull("status"))
			prayer.put("status", "SCHEDULED");
		prayer.put("created", now());
		prayer.put("modified", now());
		prayer.putObject("lastPrayedBy");
		return prayer;
	}

	private ObjectNode findList(String listId, String userId)
	{
		JsonNode list = m_store.get(COLLECTION, listId);
		if (list == null || !canSee(list, userId))
			throw new HttpError(404, "No such prayer list.");
		return (ObjectNode) list.deepCopy();
	}

	boolean canSee(JsonNode list, String userId)
	{
		String groupId = textOrNull(list, "groupId");
		return groupId == null ? userId.equals(list.path("ownerUserId").asText()) : memberGroupIds(userId).contains(groupId);
	}

	private static void requireOwner(JsonNode list, String userId)
	{
		if (!userId.equals(list.path("ownerUserId").asText()))
			throw new HttpError(403, "Only the list's owner can change it.");
	}

	/** The groups (stubs/data/accounts/groups.json) the user is a member or admin of. */
	private static Set<String> memberGroupIds(String userId)
	{
		Set<String> ids = new HashSet<>();
		JsonNode groups = DataStore.readSample("accounts/groups.json");
		for (JsonNode group : groups != null ? groups : JSON.createArrayNode())
		{
			for (JsonNode member : group.path("members"))
			{
				String relationship = member.path("relationship").asText();
				if (member.path("userId").asText().equals(userId) && (relationship.equals("member") || relationship.equals("admin")))
					ids.add(group.path("groupId").asText());
			}
		}
		return ids;
	}

	/** Puts the sample lists (stubs/data/prayers/lists.json) into the store once. */
	void seedSamples()
	{
		synchronized (PrayersHandler.class)
		{
			if (m_store.get(SEEDED, "samples") != null)
				return;
			JsonNode samples = DataStore.readSample("prayers/lists.json");
			for (JsonNode list : samples != null ? samples : JSON.createArrayNode())
				m_store.put(COLLECTION, list.path("id").asText(), list);
			m_store.put(SEEDED, "samples", JSON.createObjectNode().put("seeded", now()));
		}
	}

	private static int indexOfPrayer(ArrayNode prayers, String prayerId)
	{
		for (int i = 0; i < prayers.size(); i++)
		{
			if (prayers.get(i).path("id").asText().equals(prayerId))
				return i;
		}
		return -1;
	}

	private static LocalDate createdDay(JsonNode prayer)
	{
		LocalDate created = day(prayer.path("created").asText(null));
		return created != null ? created : LocalDate.now();
	}

	/** The day of a "yyyy-MM-dd..." text (the app writes "yyyy-MM-ddT00:00:00Z"), or null. */
	private static LocalDate day(String text)
	{
		return text == null || text.length() < 10 ? null : LocalDate.parse(text.substring(0, 10));
	}

	private static String textOrNull(JsonNode node, String field)
	{
		return node.hasNonNull(field) ? node.get(field).asText() : null;
	}

	private static String now()
	{
		return Instant.now().atOffset(ZoneOffset.UTC).withNano(0).toString().replace("+00:00", "Z");
	}

	/** The prayer fields a client sets (the rest are the server's). */
	private static final List<String> STORED_FIELDS = Arrays.asList("title", "notes", "answer", "tags", "status", "repeats", "frequency");
}

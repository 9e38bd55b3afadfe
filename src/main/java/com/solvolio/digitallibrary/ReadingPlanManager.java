package com.solvolio.digitallibrary;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Range;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.devotions.ReadingPlanSummary;
import com.solvolio.commonlogos.documents.Document;
import com.solvolio.commonlogos.documents.DocumentManagerBase;
import com.solvolio.commonlogos.documents.IDocumentInfo;
import com.solvolio.documents.contracts.readingplan.ReadingInfo;
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument;
import com.solvolio.documents.contracts.readingplan.ReadingPlanFrequencyDays;
import com.solvolio.documents.contracts.readingplan.ReadingPlanFrequencyMode;
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate;
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplateService;
import com.solvolio.documents.contracts.readingplan.SessionInfo;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the user's reading plans, which are documents of kind "ReadingPlan": generates their sessions from a
 * resource or a template, schedules them, and marks them read.
 */
public final class ReadingPlanManager
{
	/**
	 * Sessions generated for a resource and template before any plan exists.
	 */
	public static final class GeneratedSessions
	{
		public GeneratedSessions(List<SessionInfo> sessions)
		{
			m_sessions = sessions;
		}

		public List<SessionInfo> getSessions()
		{
			return m_sessions;
		}

		private final List<SessionInfo> m_sessions;
	}

	public ReadingPlanManager()
	{
		m_documentManager = CommonLogosServices.getDocumentManager();
		m_documentManager.addDocumentKind(ReadingPlanDocument.getDocumentKind(), ReadingPlanDocument::new);
		// Plans the sync service sends (group reading plans the user joined) enter as reading plan documents.
		CommonLogosServices.getSyncManager().register("ReadingPlans", (itemName, documents) -> {
			for (JsonNode synced : documents)
				m_documentManager.addServiceDocument(synced.path("id").asText(), ReadingPlanDocument.getDocumentKind(), synced.path("title").asText());
		});
	}

	/**
	 * Whether a plan can be made for a resource of the catalog type.
	 */
	public static boolean canCreateReadingPlanFor(String type)
	{
		return READING_PLAN_TYPES.contains(CommonResourceType.getByTypeName(type));
	}

	/**
	 * The resource types a plan can be made for.
	 */
	public static List<CommonResourceType> canCreateReadingPlanForTypes()
	{
		return READING_PLAN_TYPES;
	}

	/**
	 * Every reading plan by its id, most recently changed first.
	 */
	public Map<String, ReadingPlanDocument> getReadingPlans()
	{
		Map<String, ReadingPlanDocument> plans = new LinkedHashMap<>();
		for (IDocumentInfo info : m_documentManager.getDocumentInfos(ReadingPlanDocument.getDocumentKind()))
		{
			Document document = info.getDocument();
			if (document instanceof ReadingPlanDocument)
				plans.put(info.getDocumentId(), (ReadingPlanDocument) document);
		}
		return plans;
	}

	/**
	 * The plan, or null if there is no reading plan with this id.
	 */
	public ReadingPlanDocument getReadingPlan(String readingPlanId)
	{
		IDocumentInfo info = m_documentManager.getDocumentInfo(readingPlanId);
		if (info == null || !info.getDocumentKind().equals(ReadingPlanDocument.getDocumentKind()))
			return null;
		Document document = info.getDocument();
		return document instanceof ReadingPlanDocument ? (ReadingPlanDocument) document : null;
	}

	public ReadingPlanSummary getReadingPlanSummary(String readingPlanId)
	{
		ReadingPlanDocument plan = getReadingPlan(readingPlanId);
		return plan == null ? null : new ReadingPlanSummary(this, plan);
	}

	/**
	 * The plan's sessions, or null if there is no such plan.
	 */
	public List<SessionInfo> getSessions(String readingPlanId)
	{
		ReadingPlanDocument plan = getReadingPlan(readingPlanId);
		return plan == null ? null : plan.getSessions();
	}

	/**
	 * The indexes of the plan's sessions marked read.
	 */
	public Set<Integer> getReadSessions(String readingPlanId)
	{
		ReadingPlanDocument plan = getReadingPlan(readingPlanId);
		return plan == null ? Collections.<Integer>emptySet() : plan.getReadSessions();
	}

	public String getGroupId(String readingPlanId)
	{
		ReadingPlanDocument plan = getReadingPlan(readingPlanId);
		return plan == null ? null : plan.getGroupId();
	}

	/**
	 * The plan's resource, then every other resource its readings come from.
	 */
	public List<String> getResourceIdsForReadingPlan(String readingPlanId)
	{
		ReadingPlanDocument plan = getReadingPlan(readingPlanId);
		if (plan == null)
			return Collections.emptyList();
		Set<String> resourceIds = new LinkedHashSet<>();
		if (plan.getResourceId() != null)
			resourceIds.add(plan.getResourceId());
		for (SessionInfo session : plan.getSessions())
		{
			for (ReadingInfo reading : session.getReadings())
				resourceIds.add(reading.getResourceId());
		}
		return new ArrayList<>(resourceIds);
	}

	/**
	 * Whether the user's library holds at least one resource the plan reads.
	 */
	public boolean ownsAReadingPlanResource(String readingPlanId)
	{
		ILibraryCatalog catalog = CommonLogosServices.getLibraryCatalog();
		for (String resourceId : getResourceIdsForReadingPlan(readingPlanId))
		{
			if (catalog.getResourceInfo(resourceId, ResourceFieldSet.RESOURCE_ID) != null)
				return true;
		}
		return false;
	}

	public void markReadingPlan(String readingPlanId, int sessionIndex)
	{
		markReadingPlan(readingPlanId, sessionIndex, true);
	}

	/**
	 * Marks one session read or unread; the plan is complete once every session is read.
	 */
	public void markReadingPlan(String readingPlanId, int sessionIndex, boolean isRead)
	{
		ReadingPlanDocument plan = getReadingPlan(readingPlanId);
		if (plan == null || sessionIndex < 0 || sessionIndex >= plan.getSessions().size())
			return;
		plan.setSessionRead(sessionIndex, isRead);
		updateCompletedDate(plan);
		plan.saveDocument();
	}

	/**
	 * Marks every session read.
	 */
	public void completeReadingPlan(String readingPlanId)
	{
		ReadingPlanDocument plan = getReadingPlan(readingPlanId);
		if (plan == null)
			return;
		for (int index = 0; index < plan.getSessions().size(); index++)
			plan.setSessionRead(index, true);
		updateCompletedDate(plan);
		plan.saveDocument();
	}

	/**
	 * Clears every read mark; a scheduled plan starts again today.
	 */
	public void restartReadingPlan(String readingPlanId)
	{
		ReadingPlanDocument plan = getReadingPlan(readingPlanId);
		if (plan == null)
			return;
		plan.clearReadSessions();
		plan.setCompletedDate(null);
		if (plan.isScheduled())
			scheduleReadings(plan, plan.getSessions(), DateUtility.INSTANCE.getToday(), plan.getFrequencyMode(), plan.getFrequencyDays());
		plan.saveDocument();
	}

	/**
	 * Moves the unread sessions of a scheduled plan so that the first of them is due today.
	 */
	public void adjustFromToday(String readingPlanId)
	{
		ReadingPlanDocument plan = getReadingPlan(readingPlanId);
		if (plan == null || !plan.isScheduled())
			return;
		Set<Integer> readSessions = plan.getReadSessions();
		List<SessionInfo> sessions = plan.getSessions();
		List<SessionInfo> unread = new ArrayList<>();
		for (int index = 0; index < sessions.size(); index++)
		{
			if (!readSessions.contains(index))
				unread.add(sessions.get(index));
		}
		assignDates(unread, DateUtility.INSTANCE.getToday(), plan.getFrequencyMode(), plan.getFrequencyDays());
		plan.setSessions(sessions);
		plan.saveDocument();
	}

	/**
	 * Generates and schedules the plan's sessions, reading every day; false if none could be made.
	 */
	public boolean generateScheduleForReadingPlan(ReadingPlanDocument plan, String templateId)
	{
		return generateScheduleForReadingPlan(plan, templateId, plan.getFrequencyMode(), plan.getFrequencyDays());
	}

	/**
	 * Generates the plan's sessions from its template (or its whole resource when there is none) and schedules
	 * them from its start date; false if no session could be made. The plan is not saved.
	 */
	public boolean generateScheduleForReadingPlan(ReadingPlanDocument plan, String templateId,
		ReadingPlanFrequencyMode frequencyMode, ReadingPlanFrequencyDays frequencyDays)
	{
		String resourceId = plan.getResourceId();
		if (resourceId == null)
		{
			resourceId = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).getPreferredBibleResourceId();
			plan.setResourceId(resourceId);
		}
		List<SessionInfo> sessions = generateSessions(resourceId, templateId);
		if (sessions == null || sessions.isEmpty())
			return false;
		scheduleReadings(plan, sessions, plan.getStartDate(), frequencyMode, frequencyDays);
		return true;
	}

	/**
	 * The sessions a plan of the resource and template would have, dated from the start date; null if none
	 * could be made.
	 */
	public GeneratedSessions generateSessionsForTemplate(String resourceId, String templateId, Date startDate,
		ReadingPlanFrequencyMode frequencyMode, ReadingPlanFrequencyDays frequencyDays)
	{
		List<SessionInfo> sessions = generateSessions(resourceId, templateId);
		if (sessions == null || sessions.isEmpty())
			return null;
		scheduleReadings(null, sessions, startDate, frequencyMode, frequencyDays);
		return new GeneratedSessions(sessions);
	}

	/**
	 * Dates the sessions from the start date on the days the frequency allows (no dates for an unscheduled
	 * start), and stores them and the schedule in the plan if one is given.
	 */
	public void scheduleReadings(ReadingPlanDocument plan, List<SessionInfo> sessions, Date startDate,
		ReadingPlanFrequencyMode frequencyMode, ReadingPlanFrequencyDays frequencyDays)
	{
		if (startDate == null || startDate.equals(ReadingPlanDocument.UNSCHEDULED_START_DATE))
		{
			for (SessionInfo session : sessions)
				session.setDate(null);
		}
		else
		{
			assignDates(sessions, startDate, frequencyMode, frequencyDays);
		}
		if (plan != null)
		{
			plan.setStartDate(startDate);
			plan.setFrequency(frequencyMode, frequencyDays);
			plan.setSessions(sessions);
		}
	}

	private static void assignDates(List<SessionInfo> sessions, Date startDate, ReadingPlanFrequencyMode frequencyMode,
		ReadingPlanFrequencyDays frequencyDays)
	{
		Calendar day = Calendar.getInstance();
		day.setTime(startDate);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		for (SessionInfo session : sessions)
		{
			for (int tries = 0; tries < 7 && !isReadingDay(day.get(Calendar.DAY_OF_WEEK), frequencyMode, frequencyDays); tries++)
				day.add(Calendar.DAY_OF_MONTH, 1);
			session.setDate(day.getTime());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	private static boolean isReadingDay(int dayOfWeek, ReadingPlanFrequencyMode frequencyMode, ReadingPlanFrequencyDays frequencyDays)
	{
		switch (frequencyMode)
		{
		case EveryWeekday:
			return dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY;
		case SpecificDay:
			return frequencyDays.includes(dayOfWeek);
		default:
			return true;
		}
	}

	/**
	 * One session per article of the resource, or the template's sessions of the articles the resource has;
	 * null if the resource can't be opened.
	 */
	private List<SessionInfo> generateSessions(String resourceId, String templateId)
	{
		if (resourceId == null)
			return null;
		Resource opened = CommonLogosServices.getOpenResourceHelper().openResource(resourceId);
		if (!(opened instanceof LogosResource))
			return null;
		LogosResource resource = (LogosResource) opened;
		Map<String, String> textRangeByArticleId = loadArticleTextRanges(resource);
		List<SessionInfo> sessions = new ArrayList<>();
		List<List<String>> templateReadings = templateId == null ? null : loadTemplateReadings(templateId);
		if (templateReadings == null)
		{
			for (Map.Entry<String, String> article : textRangeByArticleId.entrySet())
				sessions.add(new SessionInfo(null, null, new ArrayList<>(Collections.singletonList(readingFor(resourceId, article.getKey(), article.getValue())))));
			return sessions;
		}
		for (List<String> articleIds : templateReadings)
		{
			List<ReadingInfo> readings = new ArrayList<>();
			for (String articleId : articleIds)
			{
				String textRange = textRangeByArticleId.get(articleId);
				if (textRange != null)
					readings.add(readingFor(resourceId, articleId, textRange));
			}
			if (!readings.isEmpty())
				sessions.add(new SessionInfo(null, null, readings));
		}
		return sessions;
	}

	private static ReadingInfo readingFor(String resourceId, String articleId, String textRange)
	{
		return new ReadingInfo(resourceId, textRange, articleId.replace('.', ' '), null);
	}

	private static List<List<String>> loadTemplateReadings(String templateId)
	{
		ReadingPlanTemplateService service = new ReadingPlanTemplateService();
		try
		{
			ReadingPlanTemplate template = service.getTemplate(templateId);
			return template == null ? null : template.getReadings();
		}
		finally
		{
			service.close();
		}
	}

	/**
	 * The text range of each display article, from its start to the next article's start, in article order.
	 */
	private static Map<String, String> loadArticleTextRanges(LogosResource resource)
	{
		Map<String, String> textRanges = new LinkedHashMap<>();
		try (CloseableLock l = SinaiLock.INSTANCE.lock(resource.getResourceId()))
		{
			List<String> articleIds = new ArrayList<>();
			List<Integer> starts = new ArrayList<>();
			for (LogosResourceDisplayArticle article = (LogosResourceDisplayArticle) resource.getFirstDisplayArticle(); article != null;
				 article = article.getNextArticle())
			{
				String articleId = article.getArticleId();
				LogosResourcePosition start = resource.findDisplayArticleStartPosition(articleId, WorkState.NONE);
				if (start == null)
					continue;
				articleIds.add(articleId);
				starts.add(start.getIndexedOffset());
			}
			Range<Integer> content = resource.getScrollableResourceContentRange(WorkState.NONE);
			int end = content != null ? content.upperEndpoint() : (starts.isEmpty() ? 0 : starts.get(starts.size() - 1));
			for (int index = 0; index < articleIds.size(); index++)
			{
				int start = starts.get(index);
				int next = index + 1 < starts.size() ? starts.get(index + 1) : end;
				ResourceTextRange range = resource.createTextRangeFromIndexedOffset(start, Math.max(next - start, 0), WorkState.NONE);
				if (range != null)
					textRanges.put(articleIds.get(index), resource.saveTextRangeToString(range));
			}
		}
		return textRanges;
	}

	private static void updateCompletedDate(ReadingPlanDocument plan)
	{
		boolean complete = !plan.getSessions().isEmpty() && plan.getReadSessions().size() >= plan.getSessions().size();
		if (!complete)
			plan.setCompletedDate(null);
		else if (plan.getCompletedDate() == null)
			plan.setCompletedDate(new Date());
	}

	private static final List<CommonResourceType> READING_PLAN_TYPES = Collections.unmodifiableList(Arrays.asList(
		CommonResourceType.Bible, CommonResourceType.StudyBible, CommonResourceType.BibleCommentary,
		CommonResourceType.DailyDevotional, CommonResourceType.Monograph, CommonResourceType.CourseWareText));

	private final DocumentManagerBase m_documentManager;
}

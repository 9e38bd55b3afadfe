/*
 * Holds a reading plan's settings, sessions and read progress as fields of a Document, and moves
 * them to and from the document's JSON content through readContent and writeContent. Every
 * accessor locks the document, so reading or writing content never interleaves with a setter.
 * readContent replaces every field and defaults missing values, and writeContent emits the names
 * readContent looks for. Sessions and frequency days pass through one shared Jackson mapper, while
 * dates are stored as epoch milliseconds.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.module.kotlin.KotlinModule;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.documents.Document;
import com.solvolio.commonlogos.documents.DocumentInfo;
import com.solvolio.commonlogos.documents.DocumentKind;
import com.solvolio.commonlogos.documents.DocumentManagerBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A reading plan document: the resource it reads, its range or template, its schedule, its sessions and which of
 * them have been read. Its id is the document id ("Document:ReadingPlan:&lt;id&gt;").
 */
public class ReadingPlanDocument extends Document implements IReadingPlanDocument
{
	/**
	 * The start date of a plan that has no schedule: its sessions have no dates.
	 */
	public static final Date UNSCHEDULED_START_DATE = new Date(0);

	/**
	 * Name getDocumentKind looks the kind up by in the document manager.
	 */
	public static final String DOCUMENT_KIND_NAME = "ReadingPlan";

	public ReadingPlanDocument(DocumentManagerBase manager, DocumentInfo documentInfo)
	{
		super(manager, documentInfo);
	}

	/**
	 * The document manager's kind for reading plans.
	 */
	public static DocumentKind getDocumentKind()
	{
		// Asks the document manager on each call; no kind is cached here.
		return CommonLogosServices.getDocumentManager().getDocumentKind(DOCUMENT_KIND_NAME);
	}

	@Override
	public String getReadingPlanId()
	{
		// The plan id is the document id itself, so no separate id is kept in the content.
		return getDocumentInfo().getDocumentId();
	}

	@Override
	public String getReadingPlanTitle()
	{
		return getTitle();
	}

	@Override
	public synchronized String getResourceId()
	{
		return m_resourceId;
	}

	public synchronized void setResourceId(String resourceId)
	{
		m_resourceId = resourceId;
	}

	public synchronized Date getStartDate()
	{
		return m_startDate;
	}

	public synchronized void setStartDate(Date startDate)
	{
		m_startDate = startDate;
	}

	/**
	 * False when the plan was started without a schedule; its sessions then have no dates.
	 */
	public synchronized boolean isScheduled()
	{
		// A null start date, as read from content without startDate, or one equal to the epoch
		// marker counts as unscheduled; equals compares milliseconds, so any new Date(0) matches,
		// not only the shared constant.
		return m_startDate != null && !m_startDate.equals(UNSCHEDULED_START_DATE);
	}

	/**
	 * What the plan reads: the whole resource, or a reference range, or the readings of a template.
	 */
	public synchronized void setRange(boolean entireResource, String reference, String rangeTitle, boolean customRange, String templateId)
	{
		m_entireResource = entireResource;
		m_reference = reference;
		m_rangeTitle = rangeTitle;
		m_customRange = customRange;
		m_templateId = templateId;
	}

	public synchronized boolean isEntireResource()
	{
		return m_entireResource;
	}

	public synchronized String getReference()
	{
		return m_reference;
	}

	public synchronized String getRangeTitle()
	{
		return m_rangeTitle;
	}

	public synchronized boolean isCustomRange()
	{
		return m_customRange;
	}

	public synchronized String getTemplateId()
	{
		return m_templateId;
	}

	/**
	 * The group the plan is shared with: the one it was shared with from here, else the document's own group.
	 */
	public synchronized String getGroupId()
	{
		// The local value wins; when it is null, e.g. on a plan never shared from here, the
		// document info's group is returned. writeContent stores only the local value, so this
		// fallback is never copied into the content.
		return m_groupId != null ? m_groupId : getDocumentInfo().getGroupId();
	}

	public synchronized void setGroupId(String groupId)
	{
		m_groupId = groupId;
	}

	public synchronized ReadingPlanFrequencyMode getFrequencyMode()
	{
		return m_frequencyMode;
	}

	public synchronized ReadingPlanFrequencyDays getFrequencyDays()
	{
		return m_frequencyDays;
	}

	public synchronized void setFrequency(ReadingPlanFrequencyMode frequencyMode, ReadingPlanFrequencyDays frequencyDays)
	{
		m_frequencyMode = frequencyMode;
		m_frequencyDays = frequencyDays;
	}

	/**
	 * The sessions, in reading order; empty until the plan is generated.
	 */
	public synchronized List<SessionInfo> getSessions()
	{
		return m_sessions;
	}

	public synchronized void setSessions(List<SessionInfo> sessions)
	{
		// Copies the list so later changes to the caller's list do not reach the plan.
		m_sessions = new ArrayList<>(sessions);
	}

	/**
	 * The indexes of the sessions marked read.
	 */
	public synchronized SortedSet<Integer> getReadSessions()
	{
		// Returns a sorted snapshot, so callers cannot change the set and later marks do not show
		// in it.
		return Collections.unmodifiableSortedSet(new TreeSet<>(m_readSessions));
	}

	public synchronized void setSessionRead(int sessionIndex, boolean isRead)
	{
		// Adding an index already read, or removing one not read, leaves the set as it was;
		// indexes are not checked against the number of sessions.
		if (isRead)
			m_readSessions.add(sessionIndex);
		else
			m_readSessions.remove(sessionIndex);
	}

	public synchronized void clearReadSessions()
	{
		m_readSessions.clear();
	}

	/**
	 * When the last unread session was marked read; null while the plan is not complete.
	 */
	public synchronized Date getCompletedDate()
	{
		return m_completedDate;
	}

	public synchronized void setCompletedDate(Date completedDate)
	{
		m_completedDate = completedDate;
	}

	@Override
	protected synchronized void readContent(JsonNode content)
	{
		m_resourceId = textOrNull(content, "resourceId");
		// A missing or null startDate reads as null, which isScheduled treats as unscheduled,
		// rather than as the field's creation-time default.
		m_startDate = content.hasNonNull("startDate") ? new Date(content.get("startDate").asLong()) : null;
		m_entireResource = content.path("entireResource").asBoolean(false);
		m_reference = textOrNull(content, "reference");
		m_rangeTitle = textOrNull(content, "rangeTitle");
		m_customRange = content.path("customRange").asBoolean(false);
		m_templateId = textOrNull(content, "templateId");
		m_groupId = textOrNull(content, "groupId");
		String frequencyMode = textOrNull(content, "frequencyMode");
		// A missing mode means EveryDay; a name that matches no constant makes valueOf throw
		// IllegalArgumentException, ending the read.
		m_frequencyMode = frequencyMode != null ? ReadingPlanFrequencyMode.valueOf(frequencyMode) : ReadingPlanFrequencyMode.EveryDay;
		// Missing days fall back to the shared all-true EVERY_DAY instance.
		m_frequencyDays = content.hasNonNull("frequencyDays") ? JSON.convertValue(content.get("frequencyDays"), ReadingPlanFrequencyDays.class) : EVERY_DAY;
		// The TypeReference keeps the element type, so each item is bound as a SessionInfo rather
		// than left as a map; a missing list becomes a new empty one.
		m_sessions = content.hasNonNull("sessions") ?
			JSON.convertValue(content.get("sessions"), new TypeReference<List<SessionInfo>>() {}) : new ArrayList<>();
		m_completedDate = content.hasNonNull("completedDate") ? new Date(content.get("completedDate").asLong()) : null;
		// Cleared first so reading content again replaces the read set instead of merging into it.
		m_readSessions.clear();
		// path gives a missing node when readSessions is absent, and iterating it yields nothing,
		// so the set stays empty.
		for (JsonNode index : content.path("readSessions"))
			m_readSessions.add(index.asInt());
	}

	@Override
	protected synchronized JsonNode writeContent()
	{
		ObjectNode content = JSON.createObjectNode();
		content.put("resourceId", m_resourceId);
		// Left out when null so it reads back as null, not as a timestamp.
		if (m_startDate != null)
			content.put("startDate", m_startDate.getTime());
		content.put("entireResource", m_entireResource);
		// A null string is written as JSON null, which textOrNull reads back as null.
		content.put("reference", m_reference);
		content.put("rangeTitle", m_rangeTitle);
		content.put("customRange", m_customRange);
		content.put("templateId", m_templateId);
		content.put("groupId", m_groupId);
		// Written by enum name, which readContent turns back with valueOf.
		content.put("frequencyMode", m_frequencyMode.name());
		content.set("frequencyDays", JSON.valueToTree(m_frequencyDays));
		content.set("sessions", JSON.valueToTree(m_sessions));
		if (m_completedDate != null)
			content.put("completedDate", m_completedDate.getTime());
		// Written in ascending order, since the TreeSet iterates sorted.
		ArrayNode readSessions = content.putArray("readSessions");
		for (Integer index : m_readSessions)
			readSessions.add(index);
		return content;
	}

	private static String textOrNull(JsonNode content, String name)
	{
		// asText also turns a number or boolean into its text form, e.g. 42 into "42".
		return content.hasNonNull(name) ? content.get(name).asText() : null;
	}

	/**
	 * One mapper shared by all plans; the Kotlin module lets it bind Kotlin classes through their
	 * constructors.
	 */
	private static final ObjectMapper JSON = new ObjectMapper().registerModule(new KotlinModule.Builder().build());
	/**
	 * Seven flags, all true: the frequency days used when none are set or read.
	 */
	private static final ReadingPlanFrequencyDays EVERY_DAY = new ReadingPlanFrequencyDays(true, true, true, true, true, true, true);

	private String m_resourceId;
	/**
	 * A new plan starts at its creation time, so it counts as scheduled until another start date
	 * is set.
	 */
	private Date m_startDate = new Date();
	private boolean m_entireResource;
	private String m_reference;
	private String m_rangeTitle;
	private boolean m_customRange;
	private String m_templateId;
	private String m_groupId;
	private ReadingPlanFrequencyMode m_frequencyMode = ReadingPlanFrequencyMode.EveryDay;
	private ReadingPlanFrequencyDays m_frequencyDays = EVERY_DAY;
	private List<SessionInfo> m_sessions = new ArrayList<>();
	private Date m_completedDate;
	/**
	 * Sorted and without duplicates, so each session index is held at most once.
	 */
	private final TreeSet<Integer> m_readSessions = new TreeSet<>();
}

package com.solvolio.commonlogos.devotions;

import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType;
import com.solvolio.digitallibrary.ReadingPlanManager;
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument;
import com.solvolio.documents.contracts.readingplan.SessionInfo;
import com.solvolio.navigation.ReadingPlanAppCommand;
import com.solvolio.utility.DateUtility;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * A snapshot of a reading plan's progress: its sessions, which are read, and where the reader is against the
 * schedule. The actions change the plan through the reading plan manager.
 */
public final class ReadingPlanSummary
{
	public ReadingPlanSummary(ReadingPlanManager manager, ReadingPlanDocument plan)
	{
		m_manager = manager;
		m_readingPlanId = plan.getReadingPlanId();
		m_title = plan.getTitle();
		m_templateId = plan.getTemplateId();
		m_resourceId = plan.getResourceId();
		m_isScheduled = plan.isScheduled();
		m_completedDate = plan.getCompletedDate();
		m_sessions = plan.getSessions();
		m_readSessions = plan.getReadSessions();
		int current = 0;
		while (current < m_sessions.size() && m_readSessions.contains(current))
			current++;
		m_currentSessionIndex = current;
	}

	public String getReadingPlanId()
	{
		return m_readingPlanId;
	}

	public String getTitle()
	{
		return m_title;
	}

	public String getTemplateId()
	{
		return m_templateId;
	}

	public String getResourceId()
	{
		return m_resourceId;
	}

	public List<String> getResourceIds()
	{
		return m_manager.getResourceIdsForReadingPlan(m_readingPlanId);
	}

	/**
	 * The first unread session; the session count when every session is read.
	 */
	public int getCurrentSessionIndex()
	{
		return m_currentSessionIndex;
	}

	public SessionInfo getCurrentSession()
	{
		return m_currentSessionIndex < m_sessions.size() ? m_sessions.get(m_currentSessionIndex) : null;
	}

	public boolean sessionIsRead(int sessionIndex)
	{
		return m_readSessions.contains(sessionIndex);
	}

	public int getTotalSessionCount()
	{
		return m_sessions.size();
	}

	public int getReadSessionCount()
	{
		int count = 0;
		for (Integer index : m_readSessions)
		{
			if (index < m_sessions.size())
				count++;
		}
		return count;
	}

	public int getRemainingSessionCount()
	{
		return getTotalSessionCount() - getReadSessionCount();
	}

	/**
	 * The share of sessions read, from 0 to 1.
	 */
	public float getPercentCompleted()
	{
		return m_sessions.isEmpty() ? 0f : (float) getReadSessionCount() / m_sessions.size();
	}

	public boolean isPlanGenerated()
	{
		return !m_sessions.isEmpty();
	}

	public boolean isScheduled()
	{
		return m_isScheduled;
	}

	public boolean isPlanCompleted()
	{
		return isPlanGenerated() && getRemainingSessionCount() == 0;
	}

	/**
	 * Completed on an earlier day than today.
	 */
	public boolean isPlanCompletedBeforeToday()
	{
		return isPlanCompleted() && m_completedDate != null && m_completedDate.before(DateUtility.INSTANCE.getToday());
	}

	/**
	 * A scheduled plan with no unread session due today or earlier.
	 */
	public boolean isPlanUpToDate()
	{
		return m_isScheduled && !hasUnreadSessionDueBefore(tomorrow());
	}

	/**
	 * A scheduled plan with an unread session that was due before today.
	 */
	public boolean isPlanOverdue()
	{
		return m_isScheduled && hasUnreadSessionDueBefore(DateUtility.INSTANCE.getToday());
	}

	/**
	 * Moves the unread sessions so the first is due today.
	 */
	public void adjustFromToday()
	{
		m_manager.adjustFromToday(m_readingPlanId);
	}

	/**
	 * Marks the current session read.
	 */
	public void markCurrentReading()
	{
		m_manager.markReadingPlan(m_readingPlanId, m_currentSessionIndex, true);
	}

	/**
	 * Opens the readings of the current session in the reading plan worksheet.
	 */
	public void displayCurrentReading()
	{
		new ReadingPlanAppCommand(ReadingPlanScreenType.READING_PLAN_DOCUMENT_SESSION_READINGS.name(), m_readingPlanId, m_title,
			Math.min(m_currentSessionIndex, Math.max(m_sessions.size() - 1, 0)), -1).execute();
	}

	private boolean hasUnreadSessionDueBefore(Date day)
	{
		for (int index = 0; index < m_sessions.size(); index++)
		{
			Date date = m_sessions.get(index).getDate();
			if (!m_readSessions.contains(index) && date != null && date.before(day))
				return true;
		}
		return false;
	}

	private static Date tomorrow()
	{
		return new Date(DateUtility.INSTANCE.getToday().getTime() + 24L * 60 * 60 * 1000);
	}

	private final ReadingPlanManager m_manager;
	private final String m_readingPlanId;
	private final String m_title;
	private final String m_templateId;
	private final String m_resourceId;
	private final boolean m_isScheduled;
	private final Date m_completedDate;
	private final List<SessionInfo> m_sessions;
	private final Set<Integer> m_readSessions;
	private final int m_currentSessionIndex;
}

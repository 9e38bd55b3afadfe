package com.solvolio.commonlogos;

import java.util.Objects;

/**
 * How a resource panel shows its header (action bar) and footer: collapsed, as one pane, with the footer
 * always open, and under another resource's title.
 */
public final class HeaderFooterOptions
{
	/** The resource whose title the header shows instead of the panel's own, or null. */
	public final String alternateTitleResourceId;
	public final boolean displayAsSinglePane;
	public final boolean mustOpenFooter;
	public final boolean shouldCollapse;

	/**
	 * A copy of the options; the defaults for null.
	 */
	public HeaderFooterOptions(HeaderFooterOptions options)
	{
		this(options != null ? options.alternateTitleResourceId : null,
			options != null && options.displayAsSinglePane,
			options != null && options.mustOpenFooter,
			options != null && options.shouldCollapse);
	}

	private HeaderFooterOptions(String alternateTitleResourceId, boolean displayAsSinglePane, boolean mustOpenFooter, boolean shouldCollapse)
	{
		this.alternateTitleResourceId = alternateTitleResourceId;
		this.displayAsSinglePane = displayAsSinglePane;
		this.mustOpenFooter = mustOpenFooter;
		this.shouldCollapse = shouldCollapse;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof HeaderFooterOptions))
			return false;
		HeaderFooterOptions other = (HeaderFooterOptions) o;
		return displayAsSinglePane == other.displayAsSinglePane && mustOpenFooter == other.mustOpenFooter &&
			shouldCollapse == other.shouldCollapse && Objects.equals(alternateTitleResourceId, other.alternateTitleResourceId);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(alternateTitleResourceId, displayAsSinglePane, mustOpenFooter, shouldCollapse);
	}

	/**
	 * Builds options; every option is off unless set.
	 */
	public static final class Builder
	{
		private String m_alternateTitleResourceId;
		private boolean m_displayAsSinglePane;
		private boolean m_mustOpenFooter;
		private boolean m_shouldCollapse;

		public Builder setAlternateTitleResourceId(String alternateTitleResourceId)
		{
			m_alternateTitleResourceId = alternateTitleResourceId;
			return this;
		}

		public Builder setDisplayAsSinglePane(boolean displayAsSinglePane)
		{
			m_displayAsSinglePane = displayAsSinglePane;
			return this;
		}

		public Builder setMustOpenFooter(boolean mustOpenFooter)
		{
			m_mustOpenFooter = mustOpenFooter;
			return this;
		}

		public Builder setShouldCollapse(boolean shouldCollapse)
		{
			m_shouldCollapse = shouldCollapse;
			return this;
		}

		public HeaderFooterOptions build()
		{
			return new HeaderFooterOptions(m_alternateTitleResourceId, m_displayAsSinglePane, m_mustOpenFooter, m_shouldCollapse);
		}
	}
}

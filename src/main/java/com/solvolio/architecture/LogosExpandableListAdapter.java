package com.solvolio.architecture;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.annotation.StringRes;

import com.solvolio.architecture.facetfilter.view.FilterParentItemView;
import com.solvolio.commonlogos.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base for the app's expandable lists. It remembers which groups are collapsed, by group id, so
 * the state can be saved and restored, and by default shows each group as a header with its
 * label, an expand icon and optionally its child count.
 */
public abstract class LogosExpandableListAdapter extends BaseExpandableListAdapter {
  private final Context m_context;
  private final LayoutInflater m_layoutInflater;
  private final Set<Long> m_collapsedGroupIds = new LinkedHashSet<>();
  private boolean m_showGroupHeaders = true;

  public LogosExpandableListAdapter(Context context) {
    m_context = context;
    m_layoutInflater = LayoutInflater.from(context);
  }

  /** The text shown in the header of the group at groupPosition. */
  public abstract String getGroupLabel(int groupPosition);

  public Context getContext() {
    return m_context;
  }

  public LayoutInflater getLayoutInflater() {
    return m_layoutInflater;
  }

  public Resources getResources() {
    return m_context.getResources();
  }

  public String getString(@StringRes int resId) {
    return m_context.getString(resId);
  }

  /** Whether group headers show their number of children. */
  public boolean isShowGroupItemCount() {
    return false;
  }

  public boolean getShowGroupHeaders() {
    return m_showGroupHeaders;
  }

  /** Hidden headers show no title or icon, so the children appear as one plain list. */
  public void setShowGroupHeaders(boolean showGroupHeaders) {
    m_showGroupHeaders = showGroupHeaders;
    notifyDataSetChanged();
  }

  /** The ids of the collapsed groups, in the order they were collapsed. */
  public List<Long> getCollapsedGroups() {
    return new ArrayList<>(m_collapsedGroupIds);
  }

  public void setCollapsedGroups(List<Long> collapsedGroupIds) {
    m_collapsedGroupIds.clear();
    m_collapsedGroupIds.addAll(collapsedGroupIds);
  }

  /** The positions of the current groups whose ids are not collapsed. */
  public List<Integer> getExpandedGroupPositions() {
    List<Integer> positions = new ArrayList<>();
    for (int groupPosition = 0; groupPosition < getGroupCount(); groupPosition++) {
      if (!m_collapsedGroupIds.contains(getGroupId(groupPosition))) {
        positions.add(groupPosition);
      }
    }
    return positions;
  }

  @Override
  public void onGroupCollapsed(int groupPosition) {
    super.onGroupCollapsed(groupPosition);
    m_collapsedGroupIds.add(getGroupId(groupPosition));
  }

  @Override
  public void onGroupExpanded(int groupPosition) {
    super.onGroupExpanded(groupPosition);
    m_collapsedGroupIds.remove(getGroupId(groupPosition));
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    FilterParentItemView headerView = convertView instanceof FilterParentItemView
        ? (FilterParentItemView) convertView
        : (FilterParentItemView) m_layoutInflater.inflate(R.layout.filter_list_parent, parent, false);
    headerView.setVisible(m_showGroupHeaders);
    String label = getGroupLabel(groupPosition);
    headerView.setTitle(label != null ? label : "");
    headerView.setExpanded(isExpanded);
    if (isShowGroupItemCount()) {
      headerView.setItemCount(getChildrenCount(groupPosition));
    }
    return headerView;
  }
}

/*
 * Binds the reading_plan_new_reading_plan_top layout, whose root is a ConstraintLayout. It holds
 * an EditText title, five rows (book, plan, schedule, sharing and start date) that each pair a
 * plain View touch target with a TextView, a sessions count, and two ConstraintLayout Groups. bind
 * resolves the fourteen views in field order and breaks to a single error path at the first absent
 * id. Only a complete set reaches the private constructor, so every field of a returned binding is
 * non-null.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in reading_plan_new_reading_plan_top.
 */
public final class ReadingPlanNewReadingPlanTopBinding implements ViewBinding {
  /**
   * Exposed through getRoot, which returns it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText title;

  /**
   * Each touch target is typed View and taken from findViewById without a cast, so the layout may
   * use any view class for it. Each one is paired by name with the TextView declared after it.
   */
  @NonNull
  public final View bookTouchTarget;

  @NonNull
  public final TextView book;

  @NonNull
  public final View planTouchTarget;

  @NonNull
  public final TextView plan;

  @NonNull
  public final View scheduleTouchTarget;

  @NonNull
  public final TextView schedule;

  @NonNull
  public final View sharingTouchTarget;

  @NonNull
  public final TextView sharing;

  @NonNull
  public final View startDateTouchTarget;

  @NonNull
  public final TextView startDate;

  @NonNull
  public final TextView readingSessionsCount;

  /**
   * A ConstraintLayout Group sets the visibility of all the views it references, so changing
   * templatePlanGroup or startDateGroup shows or hides several views at once. Which views they
   * reference is set in the layout.
   */
  @NonNull
  public final Group templatePlanGroup;

  @NonNull
  public final Group startDateGroup;

  /**
   * Takes fifteen parameters with many repeated View and TextView types, so bind must pass them in
   * exactly this order; a swap would compile but store the wrong view in a field.
   */
  private ReadingPlanNewReadingPlanTopBinding(@NonNull ConstraintLayout rootView, @NonNull EditText title, @NonNull View bookTouchTarget, @NonNull TextView book, @NonNull View planTouchTarget, @NonNull TextView plan, @NonNull View scheduleTouchTarget, @NonNull TextView schedule, @NonNull View sharingTouchTarget, @NonNull TextView sharing, @NonNull View startDateTouchTarget, @NonNull TextView startDate, @NonNull TextView readingSessionsCount, @NonNull Group templatePlanGroup, @NonNull Group startDateGroup) {
    this.rootView = rootView;
    this.title = title;
    this.bookTouchTarget = bookTouchTarget;
    this.book = book;
    this.planTouchTarget = planTouchTarget;
    this.plan = plan;
    this.scheduleTouchTarget = scheduleTouchTarget;
    this.schedule = schedule;
    this.sharingTouchTarget = sharingTouchTarget;
    this.sharing = sharing;
    this.startDateTouchTarget = startDateTouchTarget;
    this.startDate = startDate;
    this.readingSessionsCount = readingSessionsCount;
    this.templatePlanGroup = templatePlanGroup;
    this.startDateGroup = startDateGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanNewReadingPlanTopBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadingPlanNewReadingPlanTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns this layout's root, not the parent, which is the view bind must
    // search.
    View root = inflater.inflate(R.layout.reading_plan_new_reading_plan_top, parent, false);
    if (attachToParent) {
      // addView is called on parent directly, so attachToParent may be true only when a parent is
      // passed.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanNewReadingPlanTopBinding bind(@NonNull View rootView) {
    int id;
    // id is declared before the block so it is still in scope after a break; for example, if book
    // is missing, the message names book and the lookups after it are skipped.
    missingId: {
      id = R.id.title;
      EditText title = (EditText) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Touch targets are not cast, so a lookup here can fail only by being absent, never with
      // ClassCastException.
      id = R.id.book_touch_target;
      View bookTouchTarget = rootView.findViewById(id);
      if (bookTouchTarget == null) {
        break missingId;
      }

      id = R.id.book;
      TextView book = (TextView) rootView.findViewById(id);
      if (book == null) {
        break missingId;
      }

      id = R.id.plan_touch_target;
      View planTouchTarget = rootView.findViewById(id);
      if (planTouchTarget == null) {
        break missingId;
      }

      id = R.id.plan;
      TextView plan = (TextView) rootView.findViewById(id);
      if (plan == null) {
        break missingId;
      }

      id = R.id.schedule_touch_target;
      View scheduleTouchTarget = rootView.findViewById(id);
      if (scheduleTouchTarget == null) {
        break missingId;
      }

      id = R.id.schedule;
      TextView schedule = (TextView) rootView.findViewById(id);
      if (schedule == null) {
        break missingId;
      }

      id = R.id.sharing_touch_target;
      View sharingTouchTarget = rootView.findViewById(id);
      if (sharingTouchTarget == null) {
        break missingId;
      }

      id = R.id.sharing;
      TextView sharing = (TextView) rootView.findViewById(id);
      if (sharing == null) {
        break missingId;
      }

      id = R.id.start_date_touch_target;
      View startDateTouchTarget = rootView.findViewById(id);
      if (startDateTouchTarget == null) {
        break missingId;
      }

      id = R.id.start_date;
      TextView startDate = (TextView) rootView.findViewById(id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.reading_sessions_count;
      TextView readingSessionsCount = (TextView) rootView.findViewById(id);
      if (readingSessionsCount == null) {
        break missingId;
      }

      // A Group is itself a View placed in the ConstraintLayout, so it is found by id like any
      // other child.
      id = R.id.template_plan_group;
      Group templatePlanGroup = (Group) rootView.findViewById(id);
      if (templatePlanGroup == null) {
        break missingId;
      }

      id = R.id.start_date_group;
      Group startDateGroup = (Group) rootView.findViewById(id);
      if (startDateGroup == null) {
        break missingId;
      }

      // This line is reached only after all fourteen lookups succeed. The cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new ReadingPlanNewReadingPlanTopBinding((ConstraintLayout) rootView, title, bookTouchTarget, book, planTouchTarget, plan, scheduleTouchTarget, schedule, sharingTouchTarget, sharing, startDateTouchTarget, startDate, readingSessionsCount, templatePlanGroup, startDateGroup);
    }
    // The name comes from the id left in place by the failed step, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

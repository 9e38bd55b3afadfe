/*
 * Gives a screen typed access to the 22 views of the reading_plan_new_reading_plan_schedule
 * layout. These are a toolbar, a progress bar, and one row for each schedule choice: no schedule,
 * every day, every weekday, and each day from Monday to Sunday. Each row pairs a TextView label
 * with an ImageView tick. bind looks up every view from the LinearLayout root in a fixed order and
 * stops at the first missing one, so the private constructor runs only once all 22 views have been
 * found. The inflate overloads exist only to produce a root for bind.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in reading_plan_new_reading_plan_schedule.
 */
public final class ReadingPlanNewReadingPlanScheduleBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as LinearLayout rather than
   * plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView noSchedule;

  /**
   * Every option label has a tick ImageView with the same name plus a Tick suffix; label and tick
   * have separate ids and are found and stored independently.
   */
  @NonNull
  public final ImageView noScheduleTick;

  @NonNull
  public final TextView everyDay;

  @NonNull
  public final ImageView everyDayTick;

  @NonNull
  public final TextView everyWeekday;

  @NonNull
  public final ImageView everyWeekdayTick;

  /**
   * The seven day rows follow Monday to Sunday here, in bind and in the constructor, so a new row
   * must be added at the same position in all three.
   */
  @NonNull
  public final TextView monday;

  @NonNull
  public final ImageView mondayTick;

  @NonNull
  public final TextView tuesday;

  @NonNull
  public final ImageView tuesdayTick;

  @NonNull
  public final TextView wednesday;

  @NonNull
  public final ImageView wednesdayTick;

  @NonNull
  public final TextView thursday;

  @NonNull
  public final ImageView thursdayTick;

  @NonNull
  public final TextView friday;

  @NonNull
  public final ImageView fridayTick;

  @NonNull
  public final TextView saturday;

  @NonNull
  public final ImageView saturdayTick;

  @NonNull
  public final TextView sunday;

  @NonNull
  public final ImageView sundayTick;

  /**
   * Takes twenty-three parameters, most of them TextView or ImageView, so the compiler cannot
   * catch two swapped arguments. The call in bind must list them in exactly this order.
   */
  private ReadingPlanNewReadingPlanScheduleBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull ProgressBar loadingProgress, @NonNull TextView noSchedule, @NonNull ImageView noScheduleTick, @NonNull TextView everyDay, @NonNull ImageView everyDayTick, @NonNull TextView everyWeekday, @NonNull ImageView everyWeekdayTick, @NonNull TextView monday, @NonNull ImageView mondayTick, @NonNull TextView tuesday, @NonNull ImageView tuesdayTick, @NonNull TextView wednesday, @NonNull ImageView wednesdayTick, @NonNull TextView thursday, @NonNull ImageView thursdayTick, @NonNull TextView friday, @NonNull ImageView fridayTick, @NonNull TextView saturday, @NonNull ImageView saturdayTick, @NonNull TextView sunday, @NonNull ImageView sundayTick) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.loadingProgress = loadingProgress;
    this.noSchedule = noSchedule;
    this.noScheduleTick = noScheduleTick;
    this.everyDay = everyDay;
    this.everyDayTick = everyDayTick;
    this.everyWeekday = everyWeekday;
    this.everyWeekdayTick = everyWeekdayTick;
    this.monday = monday;
    this.mondayTick = mondayTick;
    this.tuesday = tuesday;
    this.tuesdayTick = tuesdayTick;
    this.wednesday = wednesday;
    this.wednesdayTick = wednesdayTick;
    this.thursday = thursday;
    this.thursdayTick = thursdayTick;
    this.friday = friday;
    this.fridayTick = fridayTick;
    this.saturday = saturday;
    this.saturdayTick = saturdayTick;
    this.sunday = sunday;
    this.sundayTick = sundayTick;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanNewReadingPlanScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent, so the root gets no layout params from a
    // container and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadingPlanNewReadingPlanScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns this layout's root rather than the parent, which is the view
    // bind must search.
    View root = inflater.inflate(R.layout.reading_plan_new_reading_plan_schedule, parent, false);
    if (attachToParent) {
      // addView is called on parent directly, so attachToParent may be true only when a parent is
      // given.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanNewReadingPlanScheduleBinding bind(@NonNull View rootView) {
    int id;
    // Declaring id outside the labelled block keeps it in scope after a break, so the error path
    // can report the id that failed.
    missingId: {
      // Lookup order only affects which id is reported when several are missing. For example, if
      // both toolbar and monday were absent, the message would name toolbar, because the break
      // happens there first.
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      ProgressBar loadingProgress = (ProgressBar) rootView.findViewById(id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.no_schedule;
      TextView noSchedule = (TextView) rootView.findViewById(id);
      if (noSchedule == null) {
        break missingId;
      }

      id = R.id.no_schedule_tick;
      ImageView noScheduleTick = (ImageView) rootView.findViewById(id);
      if (noScheduleTick == null) {
        break missingId;
      }

      id = R.id.every_day;
      TextView everyDay = (TextView) rootView.findViewById(id);
      if (everyDay == null) {
        break missingId;
      }

      id = R.id.every_day_tick;
      ImageView everyDayTick = (ImageView) rootView.findViewById(id);
      if (everyDayTick == null) {
        break missingId;
      }

      id = R.id.every_weekday;
      TextView everyWeekday = (TextView) rootView.findViewById(id);
      if (everyWeekday == null) {
        break missingId;
      }

      id = R.id.every_weekday_tick;
      ImageView everyWeekdayTick = (ImageView) rootView.findViewById(id);
      if (everyWeekdayTick == null) {
        break missingId;
      }

      // From here the day rows are checked label first, then tick, Monday through Sunday, matching
      // the field order.
      id = R.id.monday;
      TextView monday = (TextView) rootView.findViewById(id);
      if (monday == null) {
        break missingId;
      }

      id = R.id.monday_tick;
      ImageView mondayTick = (ImageView) rootView.findViewById(id);
      if (mondayTick == null) {
        break missingId;
      }

      id = R.id.tuesday;
      TextView tuesday = (TextView) rootView.findViewById(id);
      if (tuesday == null) {
        break missingId;
      }

      id = R.id.tuesday_tick;
      ImageView tuesdayTick = (ImageView) rootView.findViewById(id);
      if (tuesdayTick == null) {
        break missingId;
      }

      id = R.id.wednesday;
      TextView wednesday = (TextView) rootView.findViewById(id);
      if (wednesday == null) {
        break missingId;
      }

      id = R.id.wednesday_tick;
      ImageView wednesdayTick = (ImageView) rootView.findViewById(id);
      if (wednesdayTick == null) {
        break missingId;
      }

      id = R.id.thursday;
      TextView thursday = (TextView) rootView.findViewById(id);
      if (thursday == null) {
        break missingId;
      }

      id = R.id.thursday_tick;
      ImageView thursdayTick = (ImageView) rootView.findViewById(id);
      if (thursdayTick == null) {
        break missingId;
      }

      id = R.id.friday;
      TextView friday = (TextView) rootView.findViewById(id);
      if (friday == null) {
        break missingId;
      }

      id = R.id.friday_tick;
      ImageView fridayTick = (ImageView) rootView.findViewById(id);
      if (fridayTick == null) {
        break missingId;
      }

      id = R.id.saturday;
      TextView saturday = (TextView) rootView.findViewById(id);
      if (saturday == null) {
        break missingId;
      }

      id = R.id.saturday_tick;
      ImageView saturdayTick = (ImageView) rootView.findViewById(id);
      if (saturdayTick == null) {
        break missingId;
      }

      id = R.id.sunday;
      TextView sunday = (TextView) rootView.findViewById(id);
      if (sunday == null) {
        break missingId;
      }

      id = R.id.sunday_tick;
      ImageView sundayTick = (ImageView) rootView.findViewById(id);
      if (sundayTick == null) {
        break missingId;
      }

      // This line is reached only when all 22 lookups succeed. The cast throws ClassCastException
      // if the root is not a LinearLayout.
      return new ReadingPlanNewReadingPlanScheduleBinding((LinearLayout) rootView, toolbar, loadingProgress, noSchedule, noScheduleTick, everyDay, everyDayTick, everyWeekday, everyWeekdayTick, monday, mondayTick, tuesday, tuesdayTick, wednesday, wednesdayTick, thursday, thursdayTick, friday, fridayTick, saturday, saturdayTick, sunday, sundayTick);
    }
    // The name comes from the id left over from the failed step, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

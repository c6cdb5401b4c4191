/*
 * Binds the calendar_main_fragment layout: a LinearLayout root plus sixteen references found by
 * id. Fifteen of them are plain views, and headerView is a nested HeaderViewBinding built from the
 * view with the header_view id. Both inflate overloads funnel into bind, which checks each id in a
 * fixed alphabetical order and stops at the first one it cannot find. Only a complete set reaches
 * the constructor, so every public field is set once an instance exists.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;
import com.google.android.material.button.MaterialButton;
import com.kizitonwose.calendarview.CalendarView;

public final class CalendarMainFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final RecyclerView eventsRecycler;

  @NonNull
  public final ImageButton filterButton;

  /**
   * Holds a binding object rather than a View, so the header's own child views are reached through
   * it.
   */
  @NonNull
  public final HeaderViewBinding headerView;

  @NonNull
  public final Button listTypeButton;

  @NonNull
  public final Button monthTypeButton;

  @NonNull
  public final MaterialButton newEventButton;

  @NonNull
  public final CardView nextDateButton;

  @NonNull
  public final ImageView nextMonthImage;

  @NonNull
  public final CardView prevDateButton;

  @NonNull
  public final ImageView prevMonthImage;

  @NonNull
  public final ConstraintLayout requestButtonView;

  @NonNull
  public final CardView requestsBadge;

  @NonNull
  public final TextView requestsBadgeText;

  @NonNull
  public final ImageButton requestsButton;

  /**
   * Private, so instances come only from bind, after every argument has been looked up and found.
   * Parameters follow the same alphabetical order of ids as the fields and the lookups.
   */
  private CalendarMainFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull CalendarView calendarView, @NonNull TextView dateTextView,
      @NonNull RecyclerView eventsRecycler, @NonNull ImageButton filterButton,
      @NonNull HeaderViewBinding headerView, @NonNull Button listTypeButton,
      @NonNull Button monthTypeButton, @NonNull MaterialButton newEventButton,
      @NonNull CardView nextDateButton, @NonNull ImageView nextMonthImage,
      @NonNull CardView prevDateButton, @NonNull ImageView prevMonthImage,
      @NonNull ConstraintLayout requestButtonView, @NonNull CardView requestsBadge,
      @NonNull TextView requestsBadgeText, @NonNull ImageButton requestsButton) {
    this.rootView = rootView;
    this.calendarView = calendarView;
    this.dateTextView = dateTextView;
    this.eventsRecycler = eventsRecycler;
    this.filterButton = filterButton;
    this.headerView = headerView;
    this.listTypeButton = listTypeButton;
    this.monthTypeButton = monthTypeButton;
    this.newEventButton = newEventButton;
    this.nextDateButton = nextDateButton;
    this.nextMonthImage = nextMonthImage;
    this.prevDateButton = prevDateButton;
    this.prevMonthImage = prevMonthImage;
    this.requestButtonView = requestButtonView;
    this.requestsBadge = requestsBadge;
    this.requestsBadgeText = requestsBadgeText;
    this.requestsButton = requestsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Typed as LinearLayout rather than View, matching the cast bind applies to the root.
    return rootView;
  }

  @NonNull
  public static CalendarMainFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalendarMainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent is used only to build the root's layout params, and the root
    // is attached separately below if requested.
    View root = inflater.inflate(R.layout.calendar_main_fragment, parent, false);
    // A null parent combined with attachToParent true fails at addView, so callers wanting
    // attachment must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarMainFragmentBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Leaving this block by break jumps past the constructor call to the error code, with id
    // naming the lookup that just failed.
    missingId: {
      id = R.id.calendarView;
      // The found view is assigned as the declared type, so a view with the right id but another
      // class throws ClassCastException instead of the missing-view error.
      CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.date_text_view;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.events_recycler;
      RecyclerView eventsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (eventsRecycler == null) {
        break missingId;
      }

      id = R.id.filter_button;
      ImageButton filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      id = R.id.header_view;
      // Kept as a plain View because it is handed to HeaderViewBinding.bind instead of being
      // stored directly.
      View headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }
      // Runs straight after the header lookup and before the later ids are checked, so this call
      // happens even when a later lookup then fails and bind throws.
      HeaderViewBinding binding_headerView = HeaderViewBinding.bind(headerView);

      id = R.id.list_type_button;
      Button listTypeButton = ViewBindings.findChildViewById(rootView, id);
      if (listTypeButton == null) {
        break missingId;
      }

      id = R.id.month_type_button;
      Button monthTypeButton = ViewBindings.findChildViewById(rootView, id);
      if (monthTypeButton == null) {
        break missingId;
      }

      id = R.id.new_event_button;
      MaterialButton newEventButton = ViewBindings.findChildViewById(rootView, id);
      if (newEventButton == null) {
        break missingId;
      }

      id = R.id.next_date_button;
      CardView nextDateButton = ViewBindings.findChildViewById(rootView, id);
      if (nextDateButton == null) {
        break missingId;
      }

      id = R.id.next_month_image;
      ImageView nextMonthImage = ViewBindings.findChildViewById(rootView, id);
      if (nextMonthImage == null) {
        break missingId;
      }

      id = R.id.prev_date_button;
      CardView prevDateButton = ViewBindings.findChildViewById(rootView, id);
      if (prevDateButton == null) {
        break missingId;
      }

      id = R.id.prev_month_image;
      ImageView prevMonthImage = ViewBindings.findChildViewById(rootView, id);
      if (prevMonthImage == null) {
        break missingId;
      }

      id = R.id.request_button_view;
      ConstraintLayout requestButtonView = ViewBindings.findChildViewById(rootView, id);
      if (requestButtonView == null) {
        break missingId;
      }

      id = R.id.requests_badge;
      CardView requestsBadge = ViewBindings.findChildViewById(rootView, id);
      if (requestsBadge == null) {
        break missingId;
      }

      id = R.id.requests_badge_text;
      TextView requestsBadgeText = ViewBindings.findChildViewById(rootView, id);
      if (requestsBadgeText == null) {
        break missingId;
      }

      id = R.id.requests_button;
      ImageButton requestsButton = ViewBindings.findChildViewById(rootView, id);
      if (requestsButton == null) {
        break missingId;
      }

      // Arguments must match the constructor's parameter order. Pairs of the same type, such as
      // listTypeButton and monthTypeButton (both Button), or nextDateButton and prevDateButton
      // (both CardView), would still compile if swapped but would bind each field to the other
      // view.
      return new CalendarMainFragmentBinding((LinearLayout) rootView, calendarView, dateTextView,
          eventsRecycler, filterButton, binding_headerView, listTypeButton, monthTypeButton,
          newEventButton, nextDateButton, nextMonthImage, prevDateButton, prevMonthImage,
          requestButtonView, requestsBadge, requestsBadgeText, requestsButton);
    }
    // For example, if calendarView is found but date_text_view is absent, id holds
    // R.id.date_text_view and the message ends in ":id/date_text_view". Only that first miss is
    // reported even if later ids are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, so code catching this failure must catch
    // that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the rest-timer dialog layout so callers avoid repeated
 * lookups. Either inflate method inflates R.layout.log_workout_rest_time_dialog and hands the root
 * to bind. bind looks up each view by id, checks the ones marked required and passes them all to
 * the private constructor, giving an immutable binding. Views marked @Nullable may be absent from
 * the layout and stay null. A missing required view makes bind throw before any instance exists.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;
import com.shawnlin.numberpicker.NumberPicker;

public final class LogWorkoutRestTimeDialogBinding implements ViewBinding {
  /**
   * The inflated root that getRoot returns; restTimerParentContainer refers to this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton restTimerCloseBtn;

  @NonNull
  public final TextView restTimerDescription;

  @Nullable
  public final Button restTimerDialogCustomTimerBtn;

  @NonNull
  public final NumberPicker restTimerDialogNumberPicker;

  @Nullable
  public final RecyclerView restTimerDialogRecyclerView;

  @Nullable
  public final LinearLayout restTimerDialogRecyclerViewContainer;

  @NonNull
  public final Button restTimerDialogSaveBtn;

  @Nullable
  public final ImageButton restTimerHelpBtn;

  @NonNull
  public final TextView restTimerMainTitle;

  @Nullable
  public final SwitchCompat restTimerOverrideSwitch;

  @Nullable
  public final LinearLayout restTimerOverrideSwitchContainer;

  /**
   * Not looked up by id: bind casts the root itself into this field, so it always equals rootView.
   */
  @NonNull
  public final ConstraintLayout restTimerParentContainer;

  @NonNull
  public final SwitchCompat restTimerSwitch;

  @NonNull
  public final LinearLayout restTimerSwitchContainer;

  @Nullable
  public final LinearLayout resttimerTimerBottomContainer;

  @Nullable
  public final ConstraintLayout resttimerTimerTopContainer;

  private LogWorkoutRestTimeDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton restTimerCloseBtn, @NonNull TextView restTimerDescription,
      @Nullable Button restTimerDialogCustomTimerBtn, @NonNull NumberPicker restTimerDialogNumberPicker,
      @Nullable RecyclerView restTimerDialogRecyclerView,
      @Nullable LinearLayout restTimerDialogRecyclerViewContainer,
      @NonNull Button restTimerDialogSaveBtn, @Nullable ImageButton restTimerHelpBtn,
      @NonNull TextView restTimerMainTitle, @Nullable SwitchCompat restTimerOverrideSwitch,
      @Nullable LinearLayout restTimerOverrideSwitchContainer,
      @NonNull ConstraintLayout restTimerParentContainer, @NonNull SwitchCompat restTimerSwitch,
      @NonNull LinearLayout restTimerSwitchContainer,
      @Nullable LinearLayout resttimerTimerBottomContainer,
      @Nullable ConstraintLayout resttimerTimerTopContainer) {
    this.rootView = rootView;
    this.restTimerCloseBtn = restTimerCloseBtn;
    this.restTimerDescription = restTimerDescription;
    this.restTimerDialogCustomTimerBtn = restTimerDialogCustomTimerBtn;
    this.restTimerDialogNumberPicker = restTimerDialogNumberPicker;
    this.restTimerDialogRecyclerView = restTimerDialogRecyclerView;
    this.restTimerDialogRecyclerViewContainer = restTimerDialogRecyclerViewContainer;
    this.restTimerDialogSaveBtn = restTimerDialogSaveBtn;
    this.restTimerHelpBtn = restTimerHelpBtn;
    this.restTimerMainTitle = restTimerMainTitle;
    this.restTimerOverrideSwitch = restTimerOverrideSwitch;
    this.restTimerOverrideSwitchContainer = restTimerOverrideSwitchContainer;
    this.restTimerParentContainer = restTimerParentContainer;
    this.restTimerSwitch = restTimerSwitch;
    this.restTimerSwitchContainer = restTimerSwitchContainer;
    this.resttimerTimerBottomContainer = resttimerTimerBottomContainer;
    this.resttimerTimerTopContainer = resttimerTimerTopContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static LogWorkoutRestTimeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogWorkoutRestTimeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here, even when attachToParent is true, makes inflate return the layout root
    // rather than parent, while parent still supplies layout params. The addView below then does
    // the attaching, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.log_workout_rest_time_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up views in field order and records the id before every required lookup, so a break out
   * of the missingId block leaves id naming the first required view found missing. For example, if
   * both rest_timer_close_btn and rest_timer_dialog_save_btn are absent, only the close button is
   * reported, since it is checked first. rootView must be a ConstraintLayout, or the casts below
   * throw ClassCastException.
   */
  @NonNull
  public static LogWorkoutRestTimeDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rest_timer_close_btn;
      ImageButton restTimerCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (restTimerCloseBtn == null) {
        break missingId;
      }

      id = R.id.rest_timer_description;
      TextView restTimerDescription = ViewBindings.findChildViewById(rootView, id);
      if (restTimerDescription == null) {
        break missingId;
      }

      // Optional lookups pass the id inline and leave id unchanged, since a null result here is
      // accepted and never reported.
      Button restTimerDialogCustomTimerBtn = ViewBindings.findChildViewById(rootView,
          R.id.rest_timer_dialog_custom_timer_btn);

      id = R.id.rest_timer_dialog_number_picker;
      NumberPicker restTimerDialogNumberPicker = ViewBindings.findChildViewById(rootView, id);
      if (restTimerDialogNumberPicker == null) {
        break missingId;
      }

      RecyclerView restTimerDialogRecyclerView = ViewBindings.findChildViewById(rootView,
          R.id.rest_timer_dialog_recycler_view);

      LinearLayout restTimerDialogRecyclerViewContainer = ViewBindings.findChildViewById(rootView,
          R.id.rest_timer_dialog_recycler_view_container);

      id = R.id.rest_timer_dialog_save_btn;
      Button restTimerDialogSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (restTimerDialogSaveBtn == null) {
        break missingId;
      }

      ImageButton restTimerHelpBtn = ViewBindings.findChildViewById(rootView,
          R.id.rest_timer_help_btn);

      id = R.id.rest_timer_main_title;
      TextView restTimerMainTitle = ViewBindings.findChildViewById(rootView, id);
      if (restTimerMainTitle == null) {
        break missingId;
      }

      SwitchCompat restTimerOverrideSwitch = ViewBindings.findChildViewById(rootView,
          R.id.rest_timer_override_switch);

      LinearLayout restTimerOverrideSwitchContainer = ViewBindings.findChildViewById(rootView,
          R.id.rest_timer_override_switch_container);

      // Cast rather than looked up because the root is the parent container; this throws
      // ClassCastException when rootView is not a ConstraintLayout.
      ConstraintLayout restTimerParentContainer = (ConstraintLayout) rootView;

      id = R.id.rest_timer_switch;
      SwitchCompat restTimerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (restTimerSwitch == null) {
        break missingId;
      }

      id = R.id.rest_timer_switch_container;
      LinearLayout restTimerSwitchContainer = ViewBindings.findChildViewById(rootView, id);
      if (restTimerSwitchContainer == null) {
        break missingId;
      }

      LinearLayout resttimerTimerBottomContainer = ViewBindings.findChildViewById(rootView,
          R.id.resttimer_timer_bottom_container);

      ConstraintLayout resttimerTimerTopContainer = ViewBindings.findChildViewById(rootView,
          R.id.resttimer_timer_top_container);

      return new LogWorkoutRestTimeDialogBinding((ConstraintLayout) rootView, restTimerCloseBtn,
          restTimerDescription, restTimerDialogCustomTimerBtn, restTimerDialogNumberPicker,
          restTimerDialogRecyclerView, restTimerDialogRecyclerViewContainer,
          restTimerDialogSaveBtn, restTimerHelpBtn, restTimerMainTitle, restTimerOverrideSwitch,
          restTimerOverrideSwitchContainer, restTimerParentContainer, restTimerSwitch,
          restTimerSwitchContainer, resttimerTimerBottomContainer, resttimerTimerTopContainer);
    }
    // Reached only by a break; getResourceName turns the last recorded id into its full resource
    // name, in package:type/entry form, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

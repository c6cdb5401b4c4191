/*
 * Inflates or wraps the alternate_workout_plans_single_item layout and exposes its delete button,
 * progress bar and title as fields. Both inflate overloads end in bind, the only place a binding
 * is built. bind checks the three children in field order and fails on the first one the layout
 * lacks. The root must be a LinearLayout, because bind casts it.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

/**
 * Binds R.layout.alternate_workout_plans_single_item: a plan's title, its delete button and the
 * spinner shown while the plan is assigned or removed.
 */
public final class AlternateWorkoutPlansSingleItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton alternateWorkoutPlanDeleteBtn;

  @NonNull
  public final ProgressBar alternateWorkoutPlanProgressBar;

  @NonNull
  public final TextView alternateWorkoutPlanSingleTitle;

  private AlternateWorkoutPlansSingleItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton alternateWorkoutPlanDeleteBtn,
      @NonNull ProgressBar alternateWorkoutPlanProgressBar,
      @NonNull TextView alternateWorkoutPlanSingleTitle) {
    this.rootView = rootView;
    this.alternateWorkoutPlanDeleteBtn = alternateWorkoutPlanDeleteBtn;
    this.alternateWorkoutPlanProgressBar = alternateWorkoutPlanProgressBar;
    this.alternateWorkoutPlanSingleTitle = alternateWorkoutPlanSingleTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlternateWorkoutPlansSingleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlternateWorkoutPlansSingleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached and added afterwards, so the parent supplies layout params
    // without the inflater attaching the row; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.alternate_workout_plans_single_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlternateWorkoutPlansSingleItemBinding bind(@NonNull View rootView) {
    // Holds the id being checked, so after a break it names the view that was not found.
    int id;
    // Each missing view breaks out of this block, and only when all three are found does it
    // return.
    missingId: {
      id = R.id.alternate_workout_plan_delete_btn;
      ImageButton alternateWorkoutPlanDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (alternateWorkoutPlanDeleteBtn == null) {
        break missingId;
      }

      id = R.id.alternate_workout_plan_progress_bar;
      ProgressBar alternateWorkoutPlanProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (alternateWorkoutPlanProgressBar == null) {
        break missingId;
      }

      id = R.id.alternate_workout_plan_single_title;
      TextView alternateWorkoutPlanSingleTitle = ViewBindings.findChildViewById(rootView, id);
      if (alternateWorkoutPlanSingleTitle == null) {
        break missingId;
      }

      return new AlternateWorkoutPlansSingleItemBinding((LinearLayout) rootView,
          alternateWorkoutPlanDeleteBtn, alternateWorkoutPlanProgressBar,
          alternateWorkoutPlanSingleTitle);
    }
    // For a missing progress bar this gives a name ending in
    // "id/alternate_workout_plan_progress_bar", which goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

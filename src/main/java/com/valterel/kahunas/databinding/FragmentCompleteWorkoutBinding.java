/*
 * Binds the workout completion layout to typed fields under a LinearLayout root. inflate builds
 * the tree from R.layout.fragment_complete_workout and passes the root to bind. bind checks
 * fourteen ids in declaration order: the cancel and finish buttons, a header, a progress bar, a
 * difficulty group of container, seek bar and three titles, and a time group of two containers, an
 * edit button and two texts. The header view is wrapped in a HeaderViewTitleDescriptionBinding,
 * and that binding is stored instead of the view. Only when every id is found does bind call the
 * private constructor; the first missing id ends it with a NullPointerException naming that id.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;
import com.google.android.material.button.MaterialButton;
import com.warkiz.widget.IndicatorSeekBar;

public final class FragmentCompleteWorkoutBinding implements ViewBinding {
  /**
   * Private, and reached through getRoot typed as LinearLayout; bind's root cast fails for any
   * other type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton completeWorkoutCancel;

  @NonNull
  public final MaterialButton completeWorkoutFinish;

  /**
   * A nested HeaderViewTitleDescriptionBinding built from the view with id
   * complete_workout_main_header, not that view itself.
   */
  @NonNull
  public final HeaderViewTitleDescriptionBinding completeWorkoutMainHeader;

  @NonNull
  public final ProgressBar completeWorkoutProgressBar;

  @NonNull
  public final ConstraintLayout workoutDifficultyContainer;

  /**
   * Typed as the library's IndicatorSeekBar, so bind's assignment fails with ClassCastException if
   * the view with this id is some other widget.
   */
  @NonNull
  public final IndicatorSeekBar workoutDifficultyEmojiSlider;

  @NonNull
  public final TextView workoutDifficultyTitle;

  @NonNull
  public final TextView workoutDifficultyVeryEasyTitle;

  @NonNull
  public final TextView workoutDifficultyVeryHardTitle;

  @NonNull
  public final ConstraintLayout workoutTimeContainer;

  @NonNull
  public final ImageButton workoutTimeEdit;

  @NonNull
  public final ConstraintLayout workoutTimePickerContainer;

  @NonNull
  public final TextView workoutTimeTime;

  @NonNull
  public final TextView workoutTimeTitle;

  /**
   * Private, so every instance comes from bind, which passes fourteen views already checked
   * against null.
   */
  private FragmentCompleteWorkoutBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton completeWorkoutCancel,
      @NonNull MaterialButton completeWorkoutFinish,
      @NonNull HeaderViewTitleDescriptionBinding completeWorkoutMainHeader,
      @NonNull ProgressBar completeWorkoutProgressBar,
      @NonNull ConstraintLayout workoutDifficultyContainer,
      @NonNull IndicatorSeekBar workoutDifficultyEmojiSlider,
      @NonNull TextView workoutDifficultyTitle,
      @NonNull TextView workoutDifficultyVeryEasyTitle,
      @NonNull TextView workoutDifficultyVeryHardTitle,
      @NonNull ConstraintLayout workoutTimeContainer, @NonNull ImageButton workoutTimeEdit,
      @NonNull ConstraintLayout workoutTimePickerContainer, @NonNull TextView workoutTimeTime,
      @NonNull TextView workoutTimeTitle) {
    this.rootView = rootView;
    this.completeWorkoutCancel = completeWorkoutCancel;
    this.completeWorkoutFinish = completeWorkoutFinish;
    this.completeWorkoutMainHeader = completeWorkoutMainHeader;
    this.completeWorkoutProgressBar = completeWorkoutProgressBar;
    this.workoutDifficultyContainer = workoutDifficultyContainer;
    this.workoutDifficultyEmojiSlider = workoutDifficultyEmojiSlider;
    this.workoutDifficultyTitle = workoutDifficultyTitle;
    this.workoutDifficultyVeryEasyTitle = workoutDifficultyVeryEasyTitle;
    this.workoutDifficultyVeryHardTitle = workoutDifficultyVeryHardTitle;
    this.workoutTimeContainer = workoutTimeContainer;
    this.workoutTimeEdit = workoutTimeEdit;
    this.workoutTimePickerContainer = workoutTimePickerContainer;
    this.workoutTimeTime = workoutTimeTime;
    this.workoutTimeTitle = workoutTimeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCompleteWorkoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container-specific layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCompleteWorkoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build fitting layout params; it gains the root
    // solely through the addView below.
    View root = inflater.inflate(R.layout.fragment_complete_workout, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCompleteWorkoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it.
    int id;
    missingId: {
      // The checks follow this order, so with several ids missing, the message names the earliest
      // one, starting with complete_workout_cancel.
      id = R.id.complete_workout_cancel;
      MaterialButton completeWorkoutCancel = ViewBindings.findChildViewById(rootView, id);
      if (completeWorkoutCancel == null) {
        break missingId;
      }

      id = R.id.complete_workout_finish;
      MaterialButton completeWorkoutFinish = ViewBindings.findChildViewById(rootView, id);
      if (completeWorkoutFinish == null) {
        break missingId;
      }

      id = R.id.complete_workout_main_header;
      // Typed as View because it only feeds the nested bind on the next step.
      View completeWorkoutMainHeader = ViewBindings.findChildViewById(rootView, id);
      if (completeWorkoutMainHeader == null) {
        break missingId;
      }
      // The nested bind runs before the progress bar and the difficulty and time views are
      // checked, so any exception it raises surfaces first.
      HeaderViewTitleDescriptionBinding binding_completeWorkoutMainHeader = HeaderViewTitleDescriptionBinding.bind(completeWorkoutMainHeader);

      id = R.id.complete_workout_progress_bar;
      ProgressBar completeWorkoutProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (completeWorkoutProgressBar == null) {
        break missingId;
      }

      id = R.id.workout_difficulty_container;
      // Starts the difficulty group: its container, the seek bar and three titles are looked up
      // one after another, and each must exist.
      ConstraintLayout workoutDifficultyContainer = ViewBindings.findChildViewById(rootView, id);
      if (workoutDifficultyContainer == null) {
        break missingId;
      }

      id = R.id.workout_difficulty_emoji_slider;
      // Because findChildViewById is generic, a view with this id of another type throws
      // ClassCastException here, not the missing-id exception.
      IndicatorSeekBar workoutDifficultyEmojiSlider = ViewBindings.findChildViewById(rootView, id);
      if (workoutDifficultyEmojiSlider == null) {
        break missingId;
      }

      id = R.id.workout_difficulty_title;
      TextView workoutDifficultyTitle = ViewBindings.findChildViewById(rootView, id);
      if (workoutDifficultyTitle == null) {
        break missingId;
      }

      id = R.id.workout_difficulty_very_easy_title;
      TextView workoutDifficultyVeryEasyTitle = ViewBindings.findChildViewById(rootView, id);
      if (workoutDifficultyVeryEasyTitle == null) {
        break missingId;
      }

      id = R.id.workout_difficulty_very_hard_title;
      TextView workoutDifficultyVeryHardTitle = ViewBindings.findChildViewById(rootView, id);
      if (workoutDifficultyVeryHardTitle == null) {
        break missingId;
      }

      id = R.id.workout_time_container;
      // Starts the time group: two containers, the edit button and two text views are each
      // required, in this order.
      ConstraintLayout workoutTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (workoutTimeContainer == null) {
        break missingId;
      }

      id = R.id.workout_time_edit;
      ImageButton workoutTimeEdit = ViewBindings.findChildViewById(rootView, id);
      if (workoutTimeEdit == null) {
        break missingId;
      }

      id = R.id.workout_time_picker_container;
      ConstraintLayout workoutTimePickerContainer = ViewBindings.findChildViewById(rootView, id);
      if (workoutTimePickerContainer == null) {
        break missingId;
      }

      id = R.id.workout_time_time;
      TextView workoutTimeTime = ViewBindings.findChildViewById(rootView, id);
      if (workoutTimeTime == null) {
        break missingId;
      }

      id = R.id.workout_time_title;
      TextView workoutTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (workoutTimeTitle == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups and the nested bind have succeeded; the root cast
      // requires a LinearLayout.
      return new FragmentCompleteWorkoutBinding((LinearLayout) rootView, completeWorkoutCancel,
          completeWorkoutFinish, binding_completeWorkoutMainHeader, completeWorkoutProgressBar,
          workoutDifficultyContainer, workoutDifficultyEmojiSlider, workoutDifficultyTitle,
          workoutDifficultyVeryEasyTitle, workoutDifficultyVeryHardTitle, workoutTimeContainer,
          workoutTimeEdit, workoutTimePickerContainer, workoutTimeTime, workoutTimeTitle);
    }
    // id holds the failing lookup, so, for example, a missing workout_time_title yields a message
    // ending in id/workout_time_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

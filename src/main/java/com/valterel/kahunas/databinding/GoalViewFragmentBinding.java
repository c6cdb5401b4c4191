/*
 * Keeps typed references to the views of the goal_view_fragment layout so callers reach them
 * without repeated lookups. Both inflate overloads read that layout and pass its root to bind.
 * bind searches for eight child ids in a fixed order and builds the object only once every one is
 * found. The first absent id stops the search and is reported by resource name in a
 * NullPointerException. All fields are final, so an instance describes one inflated tree for its
 * whole life.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class GoalViewFragmentBinding implements ViewBinding {
  /**
   * The layout root, reached through getRoot; bind requires it to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button createGoalButton;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final TextView goalTitleTextView;

  @NonNull
  public final ScrollView goalView;

  @NonNull
  public final FrameLayout notesSeparatorView;

  @NonNull
  public final TextView notesTextView;

  /**
   * Private, so instances come only from bind, after each view has been found.
   */
  private GoalViewFragmentBinding(@NonNull LinearLayout rootView, @NonNull Button createGoalButton,
      @NonNull TextView dateTextView, @NonNull ImageView deleteButton,
      @NonNull ImageView editButton, @NonNull TextView goalTitleTextView,
      @NonNull ScrollView goalView, @NonNull FrameLayout notesSeparatorView,
      @NonNull TextView notesTextView) {
    this.rootView = rootView;
    this.createGoalButton = createGoalButton;
    this.dateTextView = dateTextView;
    this.deleteButton = deleteButton;
    this.editButton = editButton;
    this.goalTitleTextView = goalTitleTextView;
    this.goalView = goalView;
    this.notesSeparatorView = notesSeparatorView;
    this.notesTextView = notesTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GoalViewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflater has no container against which to build the root's
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GoalViewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the inflater returns the layout root itself rather than the
    // parent, and bind gets the right view either way. Attaching is done below, and when
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.goal_view_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GoalViewFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // Each failed lookup breaks out of this block with id still set to the id just tried, reaching
    // the single throw below; a full run returns from inside and never gets there.
    missingId: {
      id = R.id.create_goal_button;
      // The lookup is generic, so a view of another type under this id fails at the assignment
      // with ClassCastException instead of yielding null.
      Button createGoalButton = ViewBindings.findChildViewById(rootView, id);
      if (createGoalButton == null) {
        break missingId;
      }

      id = R.id.date_text_view;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.edit_button;
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.goal_title_text_view;
      TextView goalTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (goalTitleTextView == null) {
        break missingId;
      }

      id = R.id.goal_view;
      ScrollView goalView = ViewBindings.findChildViewById(rootView, id);
      if (goalView == null) {
        break missingId;
      }

      id = R.id.notes_separator_view;
      FrameLayout notesSeparatorView = ViewBindings.findChildViewById(rootView, id);
      if (notesSeparatorView == null) {
        break missingId;
      }

      id = R.id.notes_text_view;
      TextView notesTextView = ViewBindings.findChildViewById(rootView, id);
      if (notesTextView == null) {
        break missingId;
      }

      // If the layout root is not a LinearLayout, this cast throws ClassCastException.
      return new GoalViewFragmentBinding((LinearLayout) rootView, createGoalButton, dateTextView,
          deleteButton, editButton, goalTitleTextView, goalView, notesSeparatorView, notesTextView);
    }
    // getResourceName turns the numeric id into a full name such as
    // com.valterel.kahunas:id/goal_view, so the message shows which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Inflates or wraps the goal_timer_view layout and exposes its title and countdown texts. inflate
 * always goes through bind. bind requires both texts, checked in that order, and a LinearLayout
 * root, and it throws naming the first id it cannot find.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

/** Binding for R.layout.goal_timer_view: the goal title and the time left. */
public final class GoalTimerViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView goalTitleTextView;

  @NonNull
  public final TextView goalCountdownTextView;

  private GoalTimerViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView goalTitleTextView, @NonNull TextView goalCountdownTextView) {
    this.rootView = rootView;
    this.goalTitleTextView = goalTitleTextView;
    this.goalCountdownTextView = goalCountdownTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GoalTimerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GoalTimerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent for its layout params, then added only on request;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.goal_timer_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GoalTimerViewBinding bind(@NonNull View rootView) {
    // Holds the id that failed when the block is left by break.
    int id;
    missingId: {
      id = R.id.goal_title_text_view;
      TextView goalTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (goalTitleTextView == null) {
        break missingId;
      }

      // Reached only once the title text exists, so with both texts absent the message names the
      // title's id.
      id = R.id.goal_countdown_text_view;
      TextView goalCountdownTextView = ViewBindings.findChildViewById(rootView, id);
      if (goalCountdownTextView == null) {
        break missingId;
      }

      return new GoalTimerViewBinding((LinearLayout) rootView, goalTitleTextView,
          goalCountdownTextView);
    }
    // Turns the failed id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

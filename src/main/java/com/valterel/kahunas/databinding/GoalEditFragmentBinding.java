/*
 * Binds the goal edit layout, whose root is a LinearLayout and whose descendants include a form
 * RecyclerView, a NestedScrollView and a submit button. inflate creates the layout, optionally
 * attaches it, and hands the root to bind. bind checks the ids in the order form_recycler_view,
 * scroll_view, submit_button and throws with the first one it cannot find.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class GoalEditFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView formRecyclerView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Button submitButton;

  private GoalEditFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView formRecyclerView, @NonNull NestedScrollView scrollView,
      @NonNull Button submitButton) {
    this.rootView = rootView;
    this.formRecyclerView = formRecyclerView;
    this.scrollView = scrollView;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GoalEditFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GoalEditFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root so that bind can cast it; attachment happens
    // through addView only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.goal_edit_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GoalEditFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.form_recycler_view;
      RecyclerView formRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (formRecyclerView == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.submit_button;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      return new GoalEditFragmentBinding((LinearLayout) rootView, formRecyclerView, scrollView,
          submitButton);
    }
    // Runs only after a break; for example, with scroll_view absent, the form lookup has
    // succeeded, id holds scroll_view's id, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

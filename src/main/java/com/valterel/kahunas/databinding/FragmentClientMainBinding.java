/*
 * Binds the client main layout to typed fields, two of which are nested bindings instead of plain
 * views. bind finds each id under the LinearLayout root in declaration order. The views found for
 * the goal countdown and header ids go to GoalTimerViewBinding.bind and
 * HeaderMainViewBinding.bind, and the returned bindings are stored, so callers reach those
 * sub-layouts' views through them. The first id that is not found ends bind with a
 * NullPointerException naming it.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentClientMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton checkInButton;

  /**
   * A GoalTimerViewBinding built from the view with id client_goal_countdown_view, not that view
   * itself.
   */
  @NonNull
  public final GoalTimerViewBinding clientGoalCountdownView;

  @NonNull
  public final MaterialButton dailyCheckInButton;

  /**
   * A HeaderMainViewBinding built from the view with id header_view; callers reach the header's
   * own views through it.
   */
  @NonNull
  public final HeaderMainViewBinding headerView;

  @NonNull
  public final RecyclerView sectionsRecycler;

  @NonNull
  public final ProgressBar uploadingProgressBar;

  private FragmentClientMainBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton checkInButton,
      @NonNull GoalTimerViewBinding clientGoalCountdownView,
      @NonNull MaterialButton dailyCheckInButton, @NonNull HeaderMainViewBinding headerView,
      @NonNull RecyclerView sectionsRecycler, @NonNull ProgressBar uploadingProgressBar) {
    this.rootView = rootView;
    this.checkInButton = checkInButton;
    this.clientGoalCountdownView = clientGoalCountdownView;
    this.dailyCheckInButton = dailyCheckInButton;
    this.headerView = headerView;
    this.sectionsRecycler = sectionsRecycler;
    this.uploadingProgressBar = uploadingProgressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClientMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClientMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; attaching happens through addView, and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_client_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClientMainBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it.
    int id;
    missingId: {
      id = R.id.check_in_button;
      MaterialButton checkInButton = ViewBindings.findChildViewById(rootView, id);
      if (checkInButton == null) {
        break missingId;
      }

      id = R.id.client_goal_countdown_view;
      // Typed as plain View because it is only handed on to the nested bind below.
      View clientGoalCountdownView = ViewBindings.findChildViewById(rootView, id);
      if (clientGoalCountdownView == null) {
        break missingId;
      }
      // The nested bind runs at once, before the later ids here are checked, so any exception it
      // raises comes ahead of a report for, say, a missing daily_check_in_button.
      GoalTimerViewBinding binding_clientGoalCountdownView = GoalTimerViewBinding.bind(clientGoalCountdownView);

      id = R.id.daily_check_in_button;
      MaterialButton dailyCheckInButton = ViewBindings.findChildViewById(rootView, id);
      if (dailyCheckInButton == null) {
        break missingId;
      }

      id = R.id.header_view;
      View headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }
      // Same pattern as the countdown view: the raw header view is kept only long enough to build
      // the nested binding that the field stores.
      HeaderMainViewBinding binding_headerView = HeaderMainViewBinding.bind(headerView);

      id = R.id.sections_recycler;
      RecyclerView sectionsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (sectionsRecycler == null) {
        break missingId;
      }

      id = R.id.uploading_progress_bar;
      ProgressBar uploadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadingProgressBar == null) {
        break missingId;
      }

      // Reached only after all six lookups and both nested binds have succeeded; the cast needs a
      // LinearLayout root.
      return new FragmentClientMainBinding((LinearLayout) rootView, checkInButton,
          binding_clientGoalCountdownView, dailyCheckInButton, binding_headerView, sectionsRecycler,
          uploadingProgressBar);
    }
    // The id names the last lookup tried, which is the one that came back null, in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

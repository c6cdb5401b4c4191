/*
 * Gives typed access to the views of the logged-workout layout: a difficulty container, image and
 * text, a RecyclerView, and total time and total volume texts. inflate builds the layout and
 * passes its root to bind, which finds all six views by id and constructs an immutable binding
 * whose root is a LinearLayout. Every view here is required, so bind either returns a complete
 * binding or throws, naming the first missing id.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class LoggedWorkoutFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout difficultyLevelContainer;

  @NonNull
  public final ImageView difficultyLevelImage;

  @NonNull
  public final TextView difficultyLevelText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView totalTimeText;

  @NonNull
  public final TextView totalVolumeText;

  private LoggedWorkoutFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout difficultyLevelContainer, @NonNull ImageView difficultyLevelImage,
      @NonNull TextView difficultyLevelText, @NonNull RecyclerView recyclerView,
      @NonNull TextView totalTimeText, @NonNull TextView totalVolumeText) {
    this.rootView = rootView;
    this.difficultyLevelContainer = difficultyLevelContainer;
    this.difficultyLevelImage = difficultyLevelImage;
    this.difficultyLevelText = difficultyLevelText;
    this.recyclerView = recyclerView;
    this.totalTimeText = totalTimeText;
    this.totalVolumeText = totalVolumeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoggedWorkoutFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoggedWorkoutFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root and not parent. parent only
    // provides layout params, and the manual addView does the attaching, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.logged_workout_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoggedWorkoutFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.difficulty_level_container;
      LinearLayout difficultyLevelContainer = ViewBindings.findChildViewById(rootView, id);
      if (difficultyLevelContainer == null) {
        break missingId;
      }

      id = R.id.difficulty_level_image;
      ImageView difficultyLevelImage = ViewBindings.findChildViewById(rootView, id);
      if (difficultyLevelImage == null) {
        break missingId;
      }

      id = R.id.difficulty_level_text;
      TextView difficultyLevelText = ViewBindings.findChildViewById(rootView, id);
      if (difficultyLevelText == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.total_time_text;
      TextView totalTimeText = ViewBindings.findChildViewById(rootView, id);
      if (totalTimeText == null) {
        break missingId;
      }

      id = R.id.total_volume_text;
      TextView totalVolumeText = ViewBindings.findChildViewById(rootView, id);
      if (totalVolumeText == null) {
        break missingId;
      }

      return new LoggedWorkoutFragmentBinding((LinearLayout) rootView, difficultyLevelContainer,
          difficultyLevelImage, difficultyLevelText, recyclerView, totalTimeText, totalVolumeText);
    }
    // getResourceName turns that id into its full name; when only the last lookup failed, the name
    // ends in id/total_volume_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

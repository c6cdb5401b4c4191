/*
 * Binds a layout whose LinearLayout root holds a content text view, a log-cardio button, and two
 * image buttons for the menu and the workout logbook. inflate passes the inflated root to bind,
 * which requires all four views. bind returns an immutable binding when all of them are found and
 * otherwise throws, naming the missing one.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class TextViewFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contentTextView;

  @NonNull
  public final Button logCardioButton;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final ImageButton workoutLogbookButton;

  private TextViewFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contentTextView, @NonNull Button logCardioButton,
      @NonNull ImageButton menuButton, @NonNull ImageButton workoutLogbookButton) {
    this.rootView = rootView;
    this.contentTextView = contentTextView;
    this.logCardioButton = logCardioButton;
    this.menuButton = menuButton;
    this.workoutLogbookButton = workoutLogbookButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextViewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextViewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout root rather than parent, so bind receives the
    // right view. Attaching happens only through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.text_view_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextViewFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content_text_view;
      TextView contentTextView = ViewBindings.findChildViewById(rootView, id);
      if (contentTextView == null) {
        break missingId;
      }

      id = R.id.log_cardio_button;
      Button logCardioButton = ViewBindings.findChildViewById(rootView, id);
      if (logCardioButton == null) {
        break missingId;
      }

      id = R.id.menu_button;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.workout_logbook_button;
      ImageButton workoutLogbookButton = ViewBindings.findChildViewById(rootView, id);
      if (workoutLogbookButton == null) {
        break missingId;
      }

      return new TextViewFragmentBinding((LinearLayout) rootView, contentTextView, logCardioButton,
          menuButton, workoutLogbookButton);
    }
    // Converts the failed id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

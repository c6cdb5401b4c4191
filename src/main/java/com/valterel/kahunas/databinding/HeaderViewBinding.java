/*
 * Inflates or wraps the header_view layout and exposes its back button, the imgolddietplan image
 * and the title text. bind is the only way to build the binding. It looks up the three children in
 * that order and throws naming the first missing id. It also casts the root to ConstraintLayout,
 * so the layout root must be one.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

/**
 * Holds the views of header_view: back, the title and the button to the underlying diet plan.
 */
public final class HeaderViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageView imgolddietplan;

  @NonNull
  public final TextView titleTextView;

  private HeaderViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton backButton, @NonNull ImageView imgolddietplan, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.imgolddietplan = imgolddietplan;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with the parent for its layout params but never attached here; attaching is a
    // separate addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderViewBinding bind(@NonNull View rootView) {
    // Holds the id under check so that the failure message can name it after a break.
    int id;
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The image is required like the other two views, so a header layout without it fails to
      // bind.
      id = R.id.imgolddietplan;
      ImageView imgolddietplan = ViewBindings.findChildViewById(rootView, id);
      if (imgolddietplan == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Reached only when all three views are found.
      return new HeaderViewBinding((ConstraintLayout) rootView, backButton, imgolddietplan, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

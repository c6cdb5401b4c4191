/*
 * Binds the header_view_title_description layout, a ConstraintLayout holding one ImageButton and
 * two TextViews. inflate produces the tree, and bind checks the three ids in order. If one is
 * absent, bind throws with that id's resource name; otherwise the object holds all three views for
 * as long as the caller keeps it.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class HeaderViewTitleDescriptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView secondaryTitleTextView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Reached only through bind, which has already found all three views.
   */
  private HeaderViewTitleDescriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton backButton, @NonNull TextView secondaryTitleTextView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.secondaryTitleTextView = secondaryTitleTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderViewTitleDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderViewTitleDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns this layout's root. When attachToParent is true,
    // addView below attaches it to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.header_view_title_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderViewTitleDescriptionBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // A break leaves id holding the lookup that failed. For example, if back_button is present but
    // secondary_title_text_view is not, the error names secondary_title_text_view and
    // title_text_view is never searched.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.secondary_title_text_view;
      TextView secondaryTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondaryTitleTextView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new HeaderViewTitleDescriptionBinding((ConstraintLayout) rootView, backButton,
          secondaryTitleTextView, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

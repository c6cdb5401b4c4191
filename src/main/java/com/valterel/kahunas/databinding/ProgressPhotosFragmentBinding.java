/*
 * Binds the progress-photos layout, a CoordinatorLayout root with a compare button and a photos
 * RecyclerView, into an immutable object with one field per view. inflate feeds the inflated root
 * into bind, which requires both views and throws when either is missing.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class ProgressPhotosFragmentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton photosCompareBtn;

  @NonNull
  public final RecyclerView photosRecyclerView;

  private ProgressPhotosFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ExtendedFloatingActionButton photosCompareBtn,
      @NonNull RecyclerView photosRecyclerView) {
    this.rootView = rootView;
    this.photosCompareBtn = photosCompareBtn;
    this.photosRecyclerView = photosRecyclerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressPhotosFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressPhotosFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself, and addView below attaches
    // it only on request, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.progress_photos_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressPhotosFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.photos_compare_btn;
      ExtendedFloatingActionButton photosCompareBtn = ViewBindings.findChildViewById(rootView, id);
      if (photosCompareBtn == null) {
        break missingId;
      }

      id = R.id.photos_recycler_view;
      RecyclerView photosRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (photosRecyclerView == null) {
        break missingId;
      }

      return new ProgressPhotosFragmentBinding((CoordinatorLayout) rootView, photosCompareBtn,
          photosRecyclerView);
    }
    // Uses the id of the failed lookup to build a readable message from its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Inflates or wraps the list_edit_mode_header_view layout and exposes its two buttons. Every
 * binding comes from bind, which requires both buttons, cancel first, and a LinearLayout root. The
 * first missing button ends binding with an exception naming its id.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

/** Binding for R.layout.list_edit_mode_header_view: the Cancel and Save of reordering. */
public final class ListEditModeHeaderViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button reorderListCancelBtn;

  @NonNull
  public final Button reorderListSaveBtn;

  private ListEditModeHeaderViewBinding(@NonNull LinearLayout rootView,
      @NonNull Button reorderListCancelBtn, @NonNull Button reorderListSaveBtn) {
    this.rootView = rootView;
    this.reorderListCancelBtn = reorderListCancelBtn;
    this.reorderListSaveBtn = reorderListSaveBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListEditModeHeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListEditModeHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent for its layout params, then added only when asked; asking needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.list_edit_mode_header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListEditModeHeaderViewBinding bind(@NonNull View rootView) {
    // After a break, id is the button that was not found; if neither button exists, that is the
    // cancel button.
    int id;
    missingId: {
      id = R.id.reorder_list_cancel_btn;
      Button reorderListCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (reorderListCancelBtn == null) {
        break missingId;
      }

      id = R.id.reorder_list_save_btn;
      Button reorderListSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (reorderListSaveBtn == null) {
        break missingId;
      }

      // Reached only when both buttons exist; the cast fails for a root of any other type.
      return new ListEditModeHeaderViewBinding((LinearLayout) rootView, reorderListCancelBtn,
          reorderListSaveBtn);
    }
    // Used to name the missing view, for example with a name ending in "id/reorder_list_save_btn".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the item_file layout, whose root is a ConstraintLayout, exposing four required children as
 * typed final fields. The inflate overloads create the tree and pass its root to bind. bind checks
 * the children in a fixed order and either builds the binding or throws, naming the first missing
 * id.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

/**
 * Instances come only from bind, because the constructor is private, and every field is set once.
 */
public final class ItemFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final LinearLayout docAttachedView;

  @NonNull
  public final ImageView docIcon;

  @NonNull
  public final TextView docTitle;

  private ItemFileBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton deleteButton,
      @NonNull LinearLayout docAttachedView, @NonNull ImageView docIcon,
      @NonNull TextView docTitle) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.docAttachedView = docAttachedView;
    this.docIcon = docIcon;
    this.docTitle = docTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated without attaching, then added by addView when attachToParent is
   * true. This way bind gets the item root rather than the parent. A null parent with
   * attachToParent true throws NullPointerException at addView.
   */
  @NonNull
  public static ItemFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout holding all four ids below it. For example, a tree lacking
   * doc_icon and doc_title reports doc_icon, since it is checked first.
   */
  @NonNull
  public static ItemFileBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out
    // so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.delete_button;
      ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.doc_attached_view;
      LinearLayout docAttachedView = ViewBindings.findChildViewById(rootView, id);
      if (docAttachedView == null) {
        break missingId;
      }

      id = R.id.doc_icon;
      ImageView docIcon = ViewBindings.findChildViewById(rootView, id);
      if (docIcon == null) {
        break missingId;
      }

      id = R.id.doc_title;
      TextView docTitle = ViewBindings.findChildViewById(rootView, id);
      if (docTitle == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a ConstraintLayout, even when
      // every child was found.
      return new ItemFileBinding((ConstraintLayout) rootView, deleteButton, docAttachedView,
          docIcon, docTitle);
    }
    // Uses the id from the last attempted lookup, which is the missing one, to build a readable
    // resource name for the error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the item_date_header layout, whose root is its only view, a TextView; bind casts that root
 * and stores it as both rootView and messageText.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valterel.kahunas.R;

public final class ItemDateHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView messageText;

  private ItemDateHeaderBinding(@NonNull TextView rootView, @NonNull TextView messageText) {
    this.rootView = rootView;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDateHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDateHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_date_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDateHeaderBinding bind(@NonNull View rootView) {
    // An explicit null check is made here because there are no child lookups that would fail
    // first; the exception message names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the text view, so messageText and rootView refer to the same object; a root of
    // another type throws ClassCastException at this cast.
    TextView messageText = (TextView) rootView;

    return new ItemDateHeaderBinding((TextView) rootView, messageText);
  }
}

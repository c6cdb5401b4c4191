/*
 * Wraps the account details layout in an object with one final field per view. A NestedScrollView
 * root holds an avatar CardView, two ImageViews, four EditText fields and a MaterialButton. The
 * inflate overloads build the view hierarchy and pass its root to bind. bind looks up all eight
 * ids one after another. Since the private constructor is called only from bind after every lookup
 * succeeds, an instance always has a full set of views or is never created.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentAccountDetailsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CardView avatarCard;

  @NonNull
  public final ImageView avatarImageView;

  @NonNull
  public final ImageView editAvatarButton;

  @NonNull
  public final EditText emailEditText;

  @NonNull
  public final EditText firstNameEditText;

  @NonNull
  public final EditText lastNameEditText;

  @NonNull
  public final EditText phoneEditText;

  @NonNull
  public final MaterialButton saveButton;

  private FragmentAccountDetailsBinding(@NonNull NestedScrollView rootView,
      @NonNull CardView avatarCard, @NonNull ImageView avatarImageView,
      @NonNull ImageView editAvatarButton, @NonNull EditText emailEditText,
      @NonNull EditText firstNameEditText, @NonNull EditText lastNameEditText,
      @NonNull EditText phoneEditText, @NonNull MaterialButton saveButton) {
    this.rootView = rootView;
    this.avatarCard = avatarCard;
    this.avatarImageView = avatarImageView;
    this.editAvatarButton = editAvatarButton;
    this.emailEditText = emailEditText;
    this.firstNameEditText = firstNameEditText;
    this.lastNameEditText = lastNameEditText;
    this.phoneEditText = phoneEditText;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params that suit parent;
    // attaching is done only if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_account_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountDetailsBinding bind(@NonNull View rootView) {
    int id;
    // The order of the lookups below sets which id appears in the error when several views are
    // missing: the first absent one in this order wins.
    missingId: {
      id = R.id.avatar_card;
      CardView avatarCard = ViewBindings.findChildViewById(rootView, id);
      if (avatarCard == null) {
        break missingId;
      }

      id = R.id.avatar_image_view;
      ImageView avatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageView == null) {
        break missingId;
      }

      id = R.id.edit_avatar_button;
      ImageView editAvatarButton = ViewBindings.findChildViewById(rootView, id);
      if (editAvatarButton == null) {
        break missingId;
      }

      id = R.id.email_edit_text;
      EditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.first_name_edit_text;
      EditText firstNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (firstNameEditText == null) {
        break missingId;
      }

      id = R.id.last_name_edit_text;
      EditText lastNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (lastNameEditText == null) {
        break missingId;
      }

      id = R.id.phone_edit_text;
      EditText phoneEditText = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditText == null) {
        break missingId;
      }

      id = R.id.save_button;
      // findChildViewById returns a generic type, so assigning it to MaterialButton checks the
      // class. A view of another class under save_button throws ClassCastException here rather
      // than taking the missing-view path.
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // rootView must be a NestedScrollView for this cast to succeed.
      return new FragmentAccountDetailsBinding((NestedScrollView) rootView, avatarCard,
          avatarImageView, editAvatarButton, emailEditText, firstNameEditText, lastNameEditText,
          phoneEditText, saveButton);
    }
    // id still holds the failed lookup. getResourceName gives its readable package:type/name form
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the header_main_view layout, a ConstraintLayout holding an ImageView, three ImageButtons,
 * three CardViews, a Button and an included layout bound through its own
 * ListEditModeHeaderViewBinding. inflate reads the layout and calls bind. bind checks the include
 * first and then eight more ids in a fixed order, so the first missing view decides which name the
 * error carries. The nested binding is built before the rest of this header is checked, so a fault
 * inside the included layout surfaces from that call rather than from this class.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class HeaderMainViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the nested binding made from the included layout rather than the included view itself.
   */
  @NonNull
  public final ListEditModeHeaderViewBinding listEditModeHeaderViewIncluded;

  @NonNull
  public final ImageView logoImageView;

  @NonNull
  public final CardView messagesBadge;

  @NonNull
  public final ImageButton messagesButton;

  @NonNull
  public final CardView notifiacitonsBadge;

  @NonNull
  public final ImageButton notificationsButton;

  @NonNull
  public final ImageButton profileButton;

  @NonNull
  public final Button profileButtonArea;

  @NonNull
  public final CardView profileCardView;

  /**
   * Private, so the only way to an instance is bind, which has checked each argument.
   */
  private HeaderMainViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListEditModeHeaderViewBinding listEditModeHeaderViewIncluded,
      @NonNull ImageView logoImageView, @NonNull CardView messagesBadge,
      @NonNull ImageButton messagesButton, @NonNull CardView notifiacitonsBadge,
      @NonNull ImageButton notificationsButton, @NonNull ImageButton profileButton,
      @NonNull Button profileButtonArea, @NonNull CardView profileCardView) {
    this.rootView = rootView;
    this.listEditModeHeaderViewIncluded = listEditModeHeaderViewIncluded;
    this.logoImageView = logoImageView;
    this.messagesBadge = messagesBadge;
    this.messagesButton = messagesButton;
    this.notifiacitonsBadge = notifiacitonsBadge;
    this.notificationsButton = notificationsButton;
    this.profileButton = profileButton;
    this.profileButtonArea = profileButtonArea;
    this.profileCardView = profileCardView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderMainViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderMainViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.header_main_view, parent, false);
    // Attach is passed as false so the header root itself comes back; the optional attach is done
    // afterwards by addView, which needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderMainViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.list_edit_mode_header_view_included;
      // Found as a plain View because only its presence matters at this step; its children are
      // checked by the nested bind below.
      View listEditModeHeaderViewIncluded = ViewBindings.findChildViewById(rootView, id);
      if (listEditModeHeaderViewIncluded == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so a missing view inside the included layout throws
      // from ListEditModeHeaderViewBinding.bind and this method's later ids are never searched.
      ListEditModeHeaderViewBinding binding_listEditModeHeaderViewIncluded = ListEditModeHeaderViewBinding.bind(listEditModeHeaderViewIncluded);

      id = R.id.logo_image_view;
      ImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.messages_badge;
      CardView messagesBadge = ViewBindings.findChildViewById(rootView, id);
      if (messagesBadge == null) {
        break missingId;
      }

      id = R.id.messages_button;
      ImageButton messagesButton = ViewBindings.findChildViewById(rootView, id);
      if (messagesButton == null) {
        break missingId;
      }

      id = R.id.notifiacitons_badge;
      CardView notifiacitonsBadge = ViewBindings.findChildViewById(rootView, id);
      if (notifiacitonsBadge == null) {
        break missingId;
      }

      id = R.id.notifications_button;
      ImageButton notificationsButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationsButton == null) {
        break missingId;
      }

      id = R.id.profile_button;
      ImageButton profileButton = ViewBindings.findChildViewById(rootView, id);
      if (profileButton == null) {
        break missingId;
      }

      id = R.id.profile_button_area;
      Button profileButtonArea = ViewBindings.findChildViewById(rootView, id);
      if (profileButtonArea == null) {
        break missingId;
      }

      id = R.id.profile_card_view;
      CardView profileCardView = ViewBindings.findChildViewById(rootView, id);
      if (profileCardView == null) {
        break missingId;
      }

      // The cast assumes the header root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new HeaderMainViewBinding((ConstraintLayout) rootView, binding_listEditModeHeaderViewIncluded, logoImageView, messagesBadge, messagesButton, notifiacitonsBadge, notificationsButton, profileButton, profileButtonArea, profileCardView);
    }
    // The full resource name, such as com.valterel.kahunas:id/messages_button, is put into the
    // message so it shows which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

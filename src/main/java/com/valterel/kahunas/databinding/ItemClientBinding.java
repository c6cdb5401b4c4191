/*
 * Binds the item_client layout, a LinearLayout root with eleven child views: an ImageView, two
 * CardViews, three ImageButtons, two LinearLayouts, two TextViews and a plain View. inflate reads
 * the layout, and bind looks each id up in a fixed order, building the object only after all
 * eleven exist. The first one missing is reported by resource name. Because the fields are public
 * and final, a caller can reach each view directly but cannot replace one.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class ItemClientBinding implements ViewBinding {
  /**
   * The outer LinearLayout; bind casts the inflated root to that type to fill it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView avatarImageView;

  @NonNull
  public final CardView chatBadge;

  @NonNull
  public final ImageButton chatButton;

  @NonNull
  public final LinearLayout checkInDayView;

  @NonNull
  public final TextView checkInDaysTextView;

  @NonNull
  public final CardView notifiacitonsBadge;

  @NonNull
  public final ImageButton notificationsButton;

  @NonNull
  public final View separatorView;

  @NonNull
  public final LinearLayout topUserView;

  @NonNull
  public final TextView userNameTextView;

  @NonNull
  public final ImageButton viewButton;

  /**
   * Private: bind is the only caller, and it passes only views it has found.
   */
  private ItemClientBinding(@NonNull LinearLayout rootView, @NonNull ImageView avatarImageView,
      @NonNull CardView chatBadge, @NonNull ImageButton chatButton,
      @NonNull LinearLayout checkInDayView, @NonNull TextView checkInDaysTextView,
      @NonNull CardView notifiacitonsBadge, @NonNull ImageButton notificationsButton,
      @NonNull View separatorView, @NonNull LinearLayout topUserView,
      @NonNull TextView userNameTextView, @NonNull ImageButton viewButton) {
    this.rootView = rootView;
    this.avatarImageView = avatarImageView;
    this.chatBadge = chatBadge;
    this.chatButton = chatButton;
    this.checkInDayView = checkInDayView;
    this.checkInDaysTextView = checkInDaysTextView;
    this.notifiacitonsBadge = notifiacitonsBadge;
    this.notificationsButton = notificationsButton;
    this.separatorView = separatorView;
    this.topUserView = topUserView;
    this.userNameTextView = userNameTextView;
    this.viewButton = viewButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the inflater returns this layout's root, and a non-null
    // parent still shapes its layout params. Attaching is left to addView below, which needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.item_client, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClientBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // A break carries the failing id to the throw. For example, with chat_button absent, the
    // search stops after avatar_image_view and chat_badge, and the error names chat_button.
    missingId: {
      id = R.id.avatar_image_view;
      ImageView avatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageView == null) {
        break missingId;
      }

      id = R.id.chat_badge;
      CardView chatBadge = ViewBindings.findChildViewById(rootView, id);
      if (chatBadge == null) {
        break missingId;
      }

      id = R.id.chat_button;
      ImageButton chatButton = ViewBindings.findChildViewById(rootView, id);
      if (chatButton == null) {
        break missingId;
      }

      id = R.id.check_in_day_view;
      // The lookup searches the whole tree below the root, so views nested inside other layouts
      // are found as well as direct children.
      LinearLayout checkInDayView = ViewBindings.findChildViewById(rootView, id);
      if (checkInDayView == null) {
        break missingId;
      }

      id = R.id.check_in_days_text_view;
      TextView checkInDaysTextView = ViewBindings.findChildViewById(rootView, id);
      if (checkInDaysTextView == null) {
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

      id = R.id.separator_view;
      // Typed as a plain View, so any widget under separator_view satisfies the lookup without a
      // narrower type check.
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = R.id.top_user_view;
      LinearLayout topUserView = ViewBindings.findChildViewById(rootView, id);
      if (topUserView == null) {
        break missingId;
      }

      id = R.id.user_name_text_view;
      TextView userNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (userNameTextView == null) {
        break missingId;
      }

      id = R.id.view_button;
      ImageButton viewButton = ViewBindings.findChildViewById(rootView, id);
      if (viewButton == null) {
        break missingId;
      }

      // Arguments follow constructor order exactly; swapping two same-typed parameters, such as
      // the ImageButtons, would still compile but bind the wrong views.
      return new ItemClientBinding((LinearLayout) rootView, avatarImageView, chatBadge, chatButton,
          checkInDayView, checkInDaysTextView, notifiacitonsBadge, notificationsButton,
          separatorView, topUserView, userNameTextView, viewButton);
    }
    // Names the absent view by its full resource name, for example
    // com.valterel.kahunas:id/view_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

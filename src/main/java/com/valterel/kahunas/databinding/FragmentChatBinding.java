/*
 * Binds the chat screen's layout to typed fields. The one-argument inflate calls the
 * three-argument one, which builds the view tree from R.layout.fragment_chat and passes its root
 * to bind. bind looks up eleven child views by id and hands them, with the root cast to
 * FrameLayout, to the private constructor. All fields are final and set once, so a binding always
 * holds a full set of non-null views or is never created. A missing id ends the lookup with a
 * NullPointerException that names that id, and a root that is not a FrameLayout fails the cast
 * with ClassCastException.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;
import com.valterel.kahunas.chat.chat.audioRecorder.AudioRecordView;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;

public final class FragmentChatBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which returns it typed as FrameLayout rather
   * than as a plain View.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView attachIcon;

  @NonNull
  public final RecyclerView attachmentsRecycler;

  @NonNull
  public final ImageButton clearSearchButton;

  @NonNull
  public final MessageInput input;

  @NonNull
  public final MessagesList messagesList;

  @NonNull
  public final TextView recorderHint;

  @NonNull
  public final AudioRecordView recorderView;

  @NonNull
  public final ImageButton searchButton;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final LinearLayout searchView;

  @NonNull
  public final ProgressBar sendProgressBar;

  /**
   * Private, so instances come only from bind, which has already checked every argument against
   * null before calling here.
   */
  private FragmentChatBinding(@NonNull FrameLayout rootView, @NonNull ImageView attachIcon,
      @NonNull RecyclerView attachmentsRecycler, @NonNull ImageButton clearSearchButton,
      @NonNull MessageInput input, @NonNull MessagesList messagesList,
      @NonNull TextView recorderHint, @NonNull AudioRecordView recorderView,
      @NonNull ImageButton searchButton, @NonNull EditText searchEditText,
      @NonNull LinearLayout searchView, @NonNull ProgressBar sendProgressBar) {
    this.rootView = rootView;
    this.attachIcon = attachIcon;
    this.attachmentsRecycler = attachmentsRecycler;
    this.clearSearchButton = clearSearchButton;
    this.input = input;
    this.messagesList = messagesList;
    this.recorderHint = recorderHint;
    this.recorderView = recorderView;
    this.searchButton = searchButton;
    this.searchEditText = searchEditText;
    this.searchView = searchView;
    this.sendProgressBar = sendProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container; use the
   * three-argument form when the eventual parent is known.
   */
  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params suited to that
    // parent without adding the root to it; adding happens in the next step, and only when asked.
    View root = inflater.inflate(R.layout.fragment_chat, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly with
    // no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it.
    int id;
    missingId: {
      // The lookups run in this fixed order, so when several views are missing, the first one here
      // is reported: attach_icon before input, input before send_progress_bar.
      id = R.id.attach_icon;
      ImageView attachIcon = ViewBindings.findChildViewById(rootView, id);
      if (attachIcon == null) {
        break missingId;
      }

      id = R.id.attachments_recycler;
      RecyclerView attachmentsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsRecycler == null) {
        break missingId;
      }

      id = R.id.clear_search_button;
      ImageButton clearSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (clearSearchButton == null) {
        break missingId;
      }

      id = R.id.input;
      // findChildViewById returns a generic type, so a view that has this id but is not a
      // MessageInput throws ClassCastException at this assignment rather than reaching the
      // missing-id message.
      MessageInput input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.messagesList;
      MessagesList messagesList = ViewBindings.findChildViewById(rootView, id);
      if (messagesList == null) {
        break missingId;
      }

      id = R.id.recorder_hint;
      TextView recorderHint = ViewBindings.findChildViewById(rootView, id);
      if (recorderHint == null) {
        break missingId;
      }

      id = R.id.recorder_view;
      AudioRecordView recorderView = ViewBindings.findChildViewById(rootView, id);
      if (recorderView == null) {
        break missingId;
      }

      id = R.id.search_button;
      ImageButton searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.search_edit_text;
      EditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.search_view;
      LinearLayout searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.send_progress_bar;
      ProgressBar sendProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (sendProgressBar == null) {
        break missingId;
      }

      // Reached only when all eleven lookups found a view; the root cast assumes the layout's top
      // element is a FrameLayout.
      return new FragmentChatBinding((FrameLayout) rootView, attachIcon, attachmentsRecycler,
          clearSearchButton, input, messagesList, recorderHint, recorderView, searchButton,
          searchEditText, searchView, sendProgressBar);
    }
    // getResourceName returns the package:type/entry form, so a missing input view gives a message
    // ending in id/input rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the edit-plan layout in an object with one final field per view: a LinearLayout root
 * holding two EditText fields and a Button. Both inflate overloads end in bind. A caller may also
 * pass an already inflated root straight to bind. bind looks up every required view and throws if
 * any is absent, so an instance exists only when all three fields are set.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class EditSimplePLanFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText contentInputText;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final EditText titleInputText;

  private EditSimplePLanFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull EditText contentInputText, @NonNull Button saveButton,
      @NonNull EditText titleInputText) {
    this.rootView = rootView;
    this.contentInputText = contentInputText;
    this.saveButton = saveButton;
    this.titleInputText = titleInputText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditSimplePLanFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditSimplePLanFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without adding the view; the attach is done by hand next. Calling with attachToParent true
    // and a null parent fails at addView.
    View root = inflater.inflate(R.layout.edit_simple_p_lan_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditSimplePLanFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id holding the first view not
    // found, in the order listed here. For example, if save_button is absent, the message names it
    // even if title_input_text is also absent.
    missingId: {
      id = R.id.content_input_text;
      EditText contentInputText = ViewBindings.findChildViewById(rootView, id);
      if (contentInputText == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.title_input_text;
      EditText titleInputText = ViewBindings.findChildViewById(rootView, id);
      if (titleInputText == null) {
        break missingId;
      }

      // rootView must be a LinearLayout; any other root type makes this cast throw
      // ClassCastException.
      return new EditSimplePLanFragmentBinding((LinearLayout) rootView, contentInputText,
          saveButton, titleInputText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

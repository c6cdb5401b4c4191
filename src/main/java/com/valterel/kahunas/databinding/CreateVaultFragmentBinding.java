/*
 * Binds the create_vault_fragment layout: a LinearLayout root plus twenty-one child views found by
 * id, among them three Spinners, four EditTexts, four Buttons and four LinearLayouts. Both inflate
 * overloads inflate the layout and pass the root to bind. bind checks every id in alphabetical
 * order and leaves at the first one absent. Only when all twenty-one are present does it call the
 * private constructor, so an existing instance never holds a null view field.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class CreateVaultFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner accessSpinner;

  @NonNull
  public final LinearLayout accessView;

  @NonNull
  public final LinearLayout addContentView;

  @NonNull
  public final EditText contentEditText;

  @NonNull
  public final Button editorTypeButton;

  @NonNull
  public final ImageView fileIconImage;

  @NonNull
  public final TextView fileTitleTextView;

  @NonNull
  public final Button fileTypeButton;

  @NonNull
  public final LinearLayout fileView;

  @NonNull
  public final Spinner futureTermSpinner;

  @NonNull
  public final EditText futureTermTextField;

  @NonNull
  public final LinearLayout futureView;

  @NonNull
  public final TextView nameTitleTextView;

  @NonNull
  public final Spinner packageSpinner;

  @NonNull
  public final ProgressBar progressView;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final EditText titleTextField;

  @NonNull
  public final ImageView uploadIconImage;

  @NonNull
  public final TextView uploadTitleTextView;

  @NonNull
  public final EditText videoUrlEditText;

  @NonNull
  public final Button videoUrlTypeButton;

  /**
   * Fields, parameters and lookups all follow the same alphabetical order of ids. A new view needs
   * a field, a parameter, an assignment, a lookup and a constructor argument, each placed in that
   * order.
   */
  private CreateVaultFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner accessSpinner, @NonNull LinearLayout accessView,
      @NonNull LinearLayout addContentView, @NonNull EditText contentEditText,
      @NonNull Button editorTypeButton, @NonNull ImageView fileIconImage,
      @NonNull TextView fileTitleTextView, @NonNull Button fileTypeButton,
      @NonNull LinearLayout fileView, @NonNull Spinner futureTermSpinner,
      @NonNull EditText futureTermTextField, @NonNull LinearLayout futureView,
      @NonNull TextView nameTitleTextView, @NonNull Spinner packageSpinner,
      @NonNull ProgressBar progressView, @NonNull Button submitButton,
      @NonNull EditText titleTextField, @NonNull ImageView uploadIconImage,
      @NonNull TextView uploadTitleTextView, @NonNull EditText videoUrlEditText,
      @NonNull Button videoUrlTypeButton) {
    this.rootView = rootView;
    this.accessSpinner = accessSpinner;
    this.accessView = accessView;
    this.addContentView = addContentView;
    this.contentEditText = contentEditText;
    this.editorTypeButton = editorTypeButton;
    this.fileIconImage = fileIconImage;
    this.fileTitleTextView = fileTitleTextView;
    this.fileTypeButton = fileTypeButton;
    this.fileView = fileView;
    this.futureTermSpinner = futureTermSpinner;
    this.futureTermTextField = futureTermTextField;
    this.futureView = futureView;
    this.nameTitleTextView = nameTitleTextView;
    this.packageSpinner = packageSpinner;
    this.progressView = progressView;
    this.submitButton = submitButton;
    this.titleTextField = titleTextField;
    this.uploadIconImage = uploadIconImage;
    this.uploadTitleTextView = uploadTitleTextView;
    this.videoUrlEditText = videoUrlEditText;
    this.videoUrlTypeButton = videoUrlTypeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root typed as LinearLayout, the same object bind cast when building this
    // instance.
    return rootView;
  }

  @NonNull
  public static CreateVaultFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateVaultFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params for the root while attachToRoot stays false, and attaching
    // is handled by the next step.
    View root = inflater.inflate(R.layout.create_vault_fragment, parent, false);
    // A true attachToParent with a null parent fails at addView, so attaching needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateVaultFragmentBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // A break from this block skips the constructor call and goes to the error code, with id still
    // set to the lookup that failed.
    missingId: {
      // The lookup order decides which id gets reported. If both access_view and submit_button
      // were absent, only access_view would be named, because the block is left at the first miss.
      id = R.id.access_spinner;
      // The result is assigned as Spinner, so a view with this id but another class throws
      // ClassCastException rather than reaching the missing-view error.
      Spinner accessSpinner = ViewBindings.findChildViewById(rootView, id);
      if (accessSpinner == null) {
        break missingId;
      }

      id = R.id.access_view;
      // One of four LinearLayout lookups, along with add_content_view, file_view and future_view,
      // each under its own id.
      LinearLayout accessView = ViewBindings.findChildViewById(rootView, id);
      if (accessView == null) {
        break missingId;
      }

      id = R.id.add_content_view;
      LinearLayout addContentView = ViewBindings.findChildViewById(rootView, id);
      if (addContentView == null) {
        break missingId;
      }

      id = R.id.content_edit_text;
      // One of four EditText lookups, along with future_term_text_field, title_text_field and
      // video_url_edit_text.
      EditText contentEditText = ViewBindings.findChildViewById(rootView, id);
      if (contentEditText == null) {
        break missingId;
      }

      id = R.id.editor_type_button;
      Button editorTypeButton = ViewBindings.findChildViewById(rootView, id);
      if (editorTypeButton == null) {
        break missingId;
      }

      id = R.id.file_icon_image;
      ImageView fileIconImage = ViewBindings.findChildViewById(rootView, id);
      if (fileIconImage == null) {
        break missingId;
      }

      id = R.id.file_title_text_view;
      TextView fileTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (fileTitleTextView == null) {
        break missingId;
      }

      id = R.id.file_type_button;
      Button fileTypeButton = ViewBindings.findChildViewById(rootView, id);
      if (fileTypeButton == null) {
        break missingId;
      }

      id = R.id.file_view;
      LinearLayout fileView = ViewBindings.findChildViewById(rootView, id);
      if (fileView == null) {
        break missingId;
      }

      id = R.id.future_term_spinner;
      Spinner futureTermSpinner = ViewBindings.findChildViewById(rootView, id);
      if (futureTermSpinner == null) {
        break missingId;
      }

      id = R.id.future_term_text_field;
      EditText futureTermTextField = ViewBindings.findChildViewById(rootView, id);
      if (futureTermTextField == null) {
        break missingId;
      }

      id = R.id.future_view;
      LinearLayout futureView = ViewBindings.findChildViewById(rootView, id);
      if (futureView == null) {
        break missingId;
      }

      id = R.id.name_title_text_view;
      TextView nameTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTitleTextView == null) {
        break missingId;
      }

      id = R.id.package_spinner;
      Spinner packageSpinner = ViewBindings.findChildViewById(rootView, id);
      if (packageSpinner == null) {
        break missingId;
      }

      id = R.id.progress_view;
      // The only ProgressBar in the layout. It is required like every other view, so its absence
      // also stops bind.
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.submit_button;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.title_text_field;
      EditText titleTextField = ViewBindings.findChildViewById(rootView, id);
      if (titleTextField == null) {
        break missingId;
      }

      id = R.id.upload_icon_image;
      ImageView uploadIconImage = ViewBindings.findChildViewById(rootView, id);
      if (uploadIconImage == null) {
        break missingId;
      }

      id = R.id.upload_title_text_view;
      TextView uploadTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (uploadTitleTextView == null) {
        break missingId;
      }

      id = R.id.video_url_edit_text;
      EditText videoUrlEditText = ViewBindings.findChildViewById(rootView, id);
      if (videoUrlEditText == null) {
        break missingId;
      }

      id = R.id.video_url_type_button;
      Button videoUrlTypeButton = ViewBindings.findChildViewById(rootView, id);
      if (videoUrlTypeButton == null) {
        break missingId;
      }

      // Arguments must match the constructor's parameter order exactly. Several share a type
      // (three Spinners, four EditTexts, four Buttons, four LinearLayouts), so swapping two of the
      // same type compiles but binds each field to the wrong view.
      return new CreateVaultFragmentBinding((LinearLayout) rootView, accessSpinner, accessView,
          addContentView, contentEditText, editorTypeButton, fileIconImage, fileTitleTextView,
          fileTypeButton, fileView, futureTermSpinner, futureTermTextField, futureView,
          nameTitleTextView, packageSpinner, progressView, submitButton, titleTextField,
          uploadIconImage, uploadTitleTextView, videoUrlEditText, videoUrlTypeButton);
    }
    // For example, if every lookup up to progress_view succeeds but submit_button is absent, id
    // holds R.id.submit_button and the message ends in ":id/submit_button".
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as NullPointerException, not a dedicated exception type, so
    // callers must catch that type to handle this case.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

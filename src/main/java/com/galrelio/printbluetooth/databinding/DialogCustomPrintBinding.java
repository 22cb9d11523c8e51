/*
 * Binds the dialog_custom_print layout: a bold check box, a text input, three alignment radio
 * buttons and a radio group. inflate builds the tree and passes its root to bind. bind finds each
 * of the six IDs below that root before calling the private constructor, so every field of a
 * returned instance is set. The first ID not found ends binding with a NullPointerException that
 * names it.
 */
package com.galrelio.printbluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.galrelio.printbluetooth.R;

public final class DialogCustomPrintBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCheckBox cbBold;

  @NonNull
  public final TextInputEditText etCustomText;

  @NonNull
  public final RadioButton rbAlignCenter;

  @NonNull
  public final RadioButton rbAlignLeft;

  @NonNull
  public final RadioButton rbAlignRight;

  /**
   * The group and each button are bound as separate fields. Which button is checked is read from
   * these views when needed and is never stored by this class.
   */
  @NonNull
  public final RadioGroup rgAlignment;

  /**
   * Private, so instances come only from bind, after each argument has been checked for null.
   */
  private DialogCustomPrintBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCheckBox cbBold, @NonNull TextInputEditText etCustomText,
      @NonNull RadioButton rbAlignCenter, @NonNull RadioButton rbAlignLeft,
      @NonNull RadioButton rbAlignRight, @NonNull RadioGroup rgAlignment) {
    this.rootView = rootView;
    this.cbBold = cbBold;
    this.etCustomText = etCustomText;
    this.rbAlignCenter = rbAlignCenter;
    this.rbAlignLeft = rbAlignLeft;
    this.rbAlignRight = rbAlignRight;
    this.rgAlignment = rgAlignment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomPrintBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no container layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attachToRoot false lets the parent shape the root's layout
    // parameters, while the root stays detached until the addView below.
    View root = inflater.inflate(R.layout.dialog_custom_print, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomPrintBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run in field order, cbBold first and rgAlignment last. If rbAlignLeft and rgAlignment
    // were both missing, the message would name rbAlignLeft, because the block exits at the first
    // miss.
    missingId: {
      id = R.id.cbBold;
      MaterialCheckBox cbBold = ViewBindings.findChildViewById(rootView, id);
      if (cbBold == null) {
        break missingId;
      }

      id = R.id.etCustomText;
      TextInputEditText etCustomText = ViewBindings.findChildViewById(rootView, id);
      if (etCustomText == null) {
        break missingId;
      }

      id = R.id.rbAlignCenter;
      // A view found under this ID that is not a RadioButton fails this assignment with a
      // ClassCastException, not the missing-ID error.
      RadioButton rbAlignCenter = ViewBindings.findChildViewById(rootView, id);
      if (rbAlignCenter == null) {
        break missingId;
      }

      id = R.id.rbAlignLeft;
      RadioButton rbAlignLeft = ViewBindings.findChildViewById(rootView, id);
      if (rbAlignLeft == null) {
        break missingId;
      }

      id = R.id.rbAlignRight;
      RadioButton rbAlignRight = ViewBindings.findChildViewById(rootView, id);
      if (rbAlignRight == null) {
        break missingId;
      }

      id = R.id.rgAlignment;
      RadioGroup rgAlignment = ViewBindings.findChildViewById(rootView, id);
      if (rgAlignment == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed. The root must be a LinearLayout for the cast to
      // pass.
      return new DialogCustomPrintBinding((LinearLayout) rootView, cbBold, etCustomText,
          rbAlignCenter, rbAlignLeft, rbAlignRight, rgAlignment);
    }
    // The message carries the full resource name of the missing ID, looked up through the root's
    // own Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

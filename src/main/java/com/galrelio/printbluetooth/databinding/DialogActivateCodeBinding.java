/*
 * Binds the dialog_activate_code layout to three fields: a paste button, a code input field and a
 * text input layout. inflate builds the tree and hands its root to bind. bind looks up each ID
 * under that root and throws a NullPointerException naming the first ID it cannot find. The root
 * must be a LinearLayout.
 */
package com.galrelio.printbluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galrelio.printbluetooth.R;

public final class DialogActivateCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnPasteCode;

  @NonNull
  public final TextInputEditText etActivationCode;

  @NonNull
  public final TextInputLayout tilActivationCode;

  private DialogActivateCodeBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnPasteCode, @NonNull TextInputEditText etActivationCode,
      @NonNull TextInputLayout tilActivationCode) {
    this.rootView = rootView;
    this.btnPasteCode = btnPasteCode;
    this.etActivationCode = etActivationCode;
    this.tilActivationCode = tilActivationCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogActivateCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogActivateCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the return value is this layout's root, which bind needs.
    // Attaching happens below only when asked, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_activate_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogActivateCodeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup so that, after a break, it names the missing view. For example,
    // with btnPasteCode present but etActivationCode absent, the message names etActivationCode
    // and tilActivationCode is never searched.
    missingId: {
      id = R.id.btnPasteCode;
      MaterialButton btnPasteCode = ViewBindings.findChildViewById(rootView, id);
      if (btnPasteCode == null) {
        break missingId;
      }

      id = R.id.etActivationCode;
      TextInputEditText etActivationCode = ViewBindings.findChildViewById(rootView, id);
      if (etActivationCode == null) {
        break missingId;
      }

      id = R.id.tilActivationCode;
      TextInputLayout tilActivationCode = ViewBindings.findChildViewById(rootView, id);
      if (tilActivationCode == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout. Any other root fails here with a
      // ClassCastException after all three lookups have passed.
      return new DialogActivateCodeBinding((LinearLayout) rootView, btnPasteCode, etActivationCode,
          tilActivationCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the dialog_settings layout to seven fields: two buttons, two radio buttons, a radio group
 * and two switches. Callers either go through inflate, which builds the tree and forwards its root
 * to bind, or call bind directly on a tree they inflated. bind checks every ID before
 * constructing, so a returned binding has no null field. A missing ID raises a
 * NullPointerException that names it.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galrelio.printbluetooth.R;

public final class DialogSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClearSavedPrinter;

  @NonNull
  public final MaterialButton btnOpenActivation;

  /**
   * The radio buttons and their group are separate fields, so selection can be set or read either
   * through a button or through the group.
   */
  @NonNull
  public final RadioButton rbSettingsPaper58;

  @NonNull
  public final RadioButton rbSettingsPaper80;

  @NonNull
  public final RadioGroup rgSettingsPaper;

  @NonNull
  public final SwitchMaterial switchAutoConnect;

  @NonNull
  public final SwitchMaterial switchAutoCut;

  /**
   * Stores each view without checks. Private access keeps construction inside bind, where every
   * argument was already tested for null.
   */
  private DialogSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClearSavedPrinter, @NonNull MaterialButton btnOpenActivation,
      @NonNull RadioButton rbSettingsPaper58, @NonNull RadioButton rbSettingsPaper80,
      @NonNull RadioGroup rgSettingsPaper, @NonNull SwitchMaterial switchAutoConnect,
      @NonNull SwitchMaterial switchAutoCut) {
    this.rootView = rootView;
    this.btnClearSavedPrinter = btnClearSavedPrinter;
    this.btnOpenActivation = btnOpenActivation;
    this.rbSettingsPaper58 = rbSettingsPaper58;
    this.rbSettingsPaper80 = rbSettingsPaper80;
    this.rgSettingsPaper = rgSettingsPaper;
    this.switchAutoConnect = switchAutoConnect;
    this.switchAutoCut = switchAutoCut;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, no container layout parameters are applied to the root and it is not
   * attached.
   */
  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns this layout's root for bind. A true
    // attachToParent with a null parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before every lookup, so a break leaves it holding the first missing ID. For
    // example, if btnOpenActivation and switchAutoCut were both absent, the message would name
    // btnOpenActivation only.
    missingId: {
      id = R.id.btnClearSavedPrinter;
      MaterialButton btnClearSavedPrinter = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSavedPrinter == null) {
        break missingId;
      }

      id = R.id.btnOpenActivation;
      MaterialButton btnOpenActivation = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenActivation == null) {
        break missingId;
      }

      id = R.id.rbSettingsPaper58;
      RadioButton rbSettingsPaper58 = ViewBindings.findChildViewById(rootView, id);
      if (rbSettingsPaper58 == null) {
        break missingId;
      }

      id = R.id.rbSettingsPaper80;
      RadioButton rbSettingsPaper80 = ViewBindings.findChildViewById(rootView, id);
      if (rbSettingsPaper80 == null) {
        break missingId;
      }

      id = R.id.rgSettingsPaper;
      RadioGroup rgSettingsPaper = ViewBindings.findChildViewById(rootView, id);
      if (rgSettingsPaper == null) {
        break missingId;
      }

      id = R.id.switchAutoConnect;
      // A view under this ID that is not a SwitchMaterial fails this assignment with a
      // ClassCastException instead of being reported as missing.
      SwitchMaterial switchAutoConnect = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoConnect == null) {
        break missingId;
      }

      id = R.id.switchAutoCut;
      SwitchMaterial switchAutoCut = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoCut == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The cast needs the root to be a
      // LinearLayout, or it throws a ClassCastException.
      return new DialogSettingsBinding((LinearLayout) rootView, btnClearSavedPrinter,
          btnOpenActivation, rbSettingsPaper58, rbSettingsPaper80, rgSettingsPaper,
          switchAutoConnect, switchAutoCut);
    }
    // Resolves the failing integer ID to its full resource name through the root's Resources, so
    // the message identifies which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

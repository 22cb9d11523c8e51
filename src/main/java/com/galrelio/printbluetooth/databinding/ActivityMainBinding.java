/*
 * Turns the activity_main layout into an object whose final fields hold 27 child views, so callers
 * reach each widget without their own ID lookups. Control runs from inflate, which builds the view
 * tree, to bind, which finds every required view under the root and only then calls the private
 * constructor. bind can also be called alone on a tree that was inflated elsewhere. Any missing ID
 * stops binding with a NullPointerException that names that ID, so a returned instance never holds
 * a null field.
 */
package com.galrelio.printbluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.galrelio.printbluetooth.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot. It is the top view passed to bind, not one of the
   * looked-up children, and bind casts it to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton btnAbout;

  @NonNull
  public final MaterialButton btnConnect;

  @NonNull
  public final MaterialButton btnDisconnect;

  @NonNull
  public final ImageButton btnLicense;

  @NonNull
  public final MaterialButton btnOpenSettings;

  @NonNull
  public final MaterialButton btnPrintCustom;

  @NonNull
  public final MaterialButton btnPrintReceipt;

  @NonNull
  public final MaterialButton btnScan;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final MaterialButton btnTestPrint;

  @NonNull
  public final MaterialCardView cardLicenseBanner;

  @NonNull
  public final MaterialCardView cardStatus;

  @NonNull
  public final LinearLayout headerBar;

  /**
   * Typed as plain View, so a widget of any class under this ID binds. Every other field needs its
   * declared class or a subclass, or its assignment in bind fails with a ClassCastException
   * instead of the missing-ID error.
   */
  @NonNull
  public final View indicatorStatusDot;

  @NonNull
  public final ImageView ivLicenseBannerIcon;

  @NonNull
  public final LinearLayout layoutLicenseBanner;

  @NonNull
  public final LinearLayout layoutStatusBadge;

  @NonNull
  public final ProgressBar progressBarScan;

  @NonNull
  public final RecyclerView rvDevices;

  @NonNull
  public final TextView tvActivePaperSize;

  @NonNull
  public final TextView tvDeviceSectionTitle;

  @NonNull
  public final TextView tvEmptyDevices;

  @NonNull
  public final TextView tvLicenseBannerAction;

  @NonNull
  public final TextView tvLicenseBannerSubtitle;

  @NonNull
  public final TextView tvLicenseBannerTitle;

  @NonNull
  public final TextView tvSelectedPrinterInfo;

  @NonNull
  public final TextView tvStatusText;

  /**
   * Private, so bind is the only way to build an instance. It stores the references without
   * checking them and relies on bind having rejected every null first.
   */
  private ActivityMainBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageButton btnAbout,
      @NonNull MaterialButton btnConnect, @NonNull MaterialButton btnDisconnect,
      @NonNull ImageButton btnLicense, @NonNull MaterialButton btnOpenSettings,
      @NonNull MaterialButton btnPrintCustom, @NonNull MaterialButton btnPrintReceipt,
      @NonNull MaterialButton btnScan, @NonNull ImageButton btnSettings,
      @NonNull MaterialButton btnTestPrint, @NonNull MaterialCardView cardLicenseBanner,
      @NonNull MaterialCardView cardStatus, @NonNull LinearLayout headerBar,
      @NonNull View indicatorStatusDot, @NonNull ImageView ivLicenseBannerIcon,
      @NonNull LinearLayout layoutLicenseBanner, @NonNull LinearLayout layoutStatusBadge,
      @NonNull ProgressBar progressBarScan, @NonNull RecyclerView rvDevices,
      @NonNull TextView tvActivePaperSize, @NonNull TextView tvDeviceSectionTitle,
      @NonNull TextView tvEmptyDevices, @NonNull TextView tvLicenseBannerAction,
      @NonNull TextView tvLicenseBannerSubtitle, @NonNull TextView tvLicenseBannerTitle,
      @NonNull TextView tvSelectedPrinterInfo, @NonNull TextView tvStatusText) {
    this.rootView = rootView;
    this.btnAbout = btnAbout;
    this.btnConnect = btnConnect;
    this.btnDisconnect = btnDisconnect;
    this.btnLicense = btnLicense;
    this.btnOpenSettings = btnOpenSettings;
    this.btnPrintCustom = btnPrintCustom;
    this.btnPrintReceipt = btnPrintReceipt;
    this.btnScan = btnScan;
    this.btnSettings = btnSettings;
    this.btnTestPrint = btnTestPrint;
    this.cardLicenseBanner = cardLicenseBanner;
    this.cardStatus = cardStatus;
    this.headerBar = headerBar;
    this.indicatorStatusDot = indicatorStatusDot;
    this.ivLicenseBannerIcon = ivLicenseBannerIcon;
    this.layoutLicenseBanner = layoutLicenseBanner;
    this.layoutStatusBadge = layoutStatusBadge;
    this.progressBarScan = progressBarScan;
    this.rvDevices = rvDevices;
    this.tvActivePaperSize = tvActivePaperSize;
    this.tvDeviceSectionTitle = tvDeviceSectionTitle;
    this.tvEmptyDevices = tvEmptyDevices;
    this.tvLicenseBannerAction = tvLicenseBannerAction;
    this.tvLicenseBannerSubtitle = tvLicenseBannerSubtitle;
    this.tvLicenseBannerTitle = tvLicenseBannerTitle;
    this.tvSelectedPrinterInfo = tvSelectedPrinterInfo;
    this.tvStatusText = tvStatusText;
  }

  /**
   * Narrows the View return type of ViewBinding to CoordinatorLayout, so callers get the concrete
   * root type without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so no container's layout parameters are applied to the root and nothing
   * is attached. The caller must add the root to a window or view itself.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns this layout's own root rather
    // than the parent, which bind needs. A non-null parent still supplies the layout parameters
    // for that root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Attaching by hand keeps the root variable pointing at the layout's root. With attachToParent
    // true and a null parent, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attachment, so if a view is missing, the exception comes after the tree is
    // already in the parent.
    return bind(root);
  }

  /**
   * Works on any tree with this layout's shape, not only one from inflate. The caller must pass
   * the layout's root itself, because lookups search below it and the final cast expects a
   * CoordinatorLayout.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes id before its lookup, so when a break leaves this block, id still holds the
    // ID that was not found. Reaching the return inside the block means every lookup succeeded.
    missingId: {
      id = R.id.btnAbout;
      // findChildViewById searches the children of rootView, not rootView itself. Lookups run in
      // this fixed order and stop at the first miss: if both btnScan and rvDevices were absent,
      // only btnScan would be reported.
      ImageButton btnAbout = ViewBindings.findChildViewById(rootView, id);
      if (btnAbout == null) {
        break missingId;
      }

      id = R.id.btnConnect;
      MaterialButton btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btnDisconnect;
      MaterialButton btnDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnect == null) {
        break missingId;
      }

      id = R.id.btnLicense;
      ImageButton btnLicense = ViewBindings.findChildViewById(rootView, id);
      if (btnLicense == null) {
        break missingId;
      }

      id = R.id.btnOpenSettings;
      MaterialButton btnOpenSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenSettings == null) {
        break missingId;
      }

      id = R.id.btnPrintCustom;
      MaterialButton btnPrintCustom = ViewBindings.findChildViewById(rootView, id);
      if (btnPrintCustom == null) {
        break missingId;
      }

      id = R.id.btnPrintReceipt;
      MaterialButton btnPrintReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnPrintReceipt == null) {
        break missingId;
      }

      id = R.id.btnScan;
      MaterialButton btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnTestPrint;
      MaterialButton btnTestPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnTestPrint == null) {
        break missingId;
      }

      id = R.id.cardLicenseBanner;
      MaterialCardView cardLicenseBanner = ViewBindings.findChildViewById(rootView, id);
      if (cardLicenseBanner == null) {
        break missingId;
      }

      id = R.id.cardStatus;
      MaterialCardView cardStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardStatus == null) {
        break missingId;
      }

      id = R.id.headerBar;
      LinearLayout headerBar = ViewBindings.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.indicatorStatusDot;
      View indicatorStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (indicatorStatusDot == null) {
        break missingId;
      }

      id = R.id.ivLicenseBannerIcon;
      ImageView ivLicenseBannerIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivLicenseBannerIcon == null) {
        break missingId;
      }

      id = R.id.layoutLicenseBanner;
      LinearLayout layoutLicenseBanner = ViewBindings.findChildViewById(rootView, id);
      if (layoutLicenseBanner == null) {
        break missingId;
      }

      id = R.id.layoutStatusBadge;
      LinearLayout layoutStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatusBadge == null) {
        break missingId;
      }

      id = R.id.progressBarScan;
      ProgressBar progressBarScan = ViewBindings.findChildViewById(rootView, id);
      if (progressBarScan == null) {
        break missingId;
      }

      id = R.id.rvDevices;
      RecyclerView rvDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvDevices == null) {
        break missingId;
      }

      id = R.id.tvActivePaperSize;
      TextView tvActivePaperSize = ViewBindings.findChildViewById(rootView, id);
      if (tvActivePaperSize == null) {
        break missingId;
      }

      id = R.id.tvDeviceSectionTitle;
      TextView tvDeviceSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceSectionTitle == null) {
        break missingId;
      }

      id = R.id.tvEmptyDevices;
      TextView tvEmptyDevices = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyDevices == null) {
        break missingId;
      }

      id = R.id.tvLicenseBannerAction;
      TextView tvLicenseBannerAction = ViewBindings.findChildViewById(rootView, id);
      if (tvLicenseBannerAction == null) {
        break missingId;
      }

      id = R.id.tvLicenseBannerSubtitle;
      TextView tvLicenseBannerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLicenseBannerSubtitle == null) {
        break missingId;
      }

      id = R.id.tvLicenseBannerTitle;
      TextView tvLicenseBannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLicenseBannerTitle == null) {
        break missingId;
      }

      id = R.id.tvSelectedPrinterInfo;
      TextView tvSelectedPrinterInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedPrinterInfo == null) {
        break missingId;
      }

      id = R.id.tvStatusText;
      TextView tvStatusText = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusText == null) {
        break missingId;
      }

      // Reached only when all 27 lookups found a view. A root that is not a CoordinatorLayout
      // fails here with a ClassCastException rather than the missing-ID error.
      return new ActivityMainBinding((CoordinatorLayout) rootView, btnAbout, btnConnect,
          btnDisconnect, btnLicense, btnOpenSettings, btnPrintCustom, btnPrintReceipt, btnScan,
          btnSettings, btnTestPrint, cardLicenseBanner, cardStatus, headerBar, indicatorStatusDot,
          ivLicenseBannerIcon, layoutLicenseBanner, layoutStatusBadge, progressBarScan, rvDevices,
          tvActivePaperSize, tvDeviceSectionTitle, tvEmptyDevices, tvLicenseBannerAction,
          tvLicenseBannerSubtitle, tvLicenseBannerTitle, tvSelectedPrinterInfo, tvStatusText);
    }
    // getResourceName turns the integer ID into its full package:type/entry name, so the message
    // reads like Missing required view with ID: package:id/btnAbout.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException even though nothing was dereferenced, so code
    // that wants to catch a missing view must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

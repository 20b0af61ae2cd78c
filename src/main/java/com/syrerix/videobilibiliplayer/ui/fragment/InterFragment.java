/*
 * Shows a centered, screen-wide ad card dialog built from string arguments, and records an ad-show
 * event when the view is built and an ad-click event when the card is tapped. onCreateView copies
 * the arguments into fields, loads the two images with Glide, fills the text views and makes the
 * fragment the click handler. onClick then reads those same fields to either open a
 * LandingFragment or send a view intent for the ad link, and dismisses itself. onStart sizes the
 * window before the dialog is shown, and the lifecycle overrides forward events to the analytics
 * tracker.
 */
package com.syrerix.videobilibiliplayer.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ActivityNotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.sp.video.R;

import app.binding.ContentCardBinding;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.util.AppUtils;

import java.util.HashMap;
import java.util.Objects;
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil;

/**
 * The arguments Bundle must be set before the dialog is shown: onCreateView throws if it is
 * missing, while any absent string key becomes an empty string.
 */
public final class InterFragment extends DialogFragment implements View.OnClickListener {
    private HashMap viewCache;
    private ContentCardBinding binding;
    /**
     * None of these fields is null after onCreateView, because missing keys are stored as empty
     * strings, so later code tests them with TextUtils.isEmpty, contains or equality rather than
     * null checks.
     */
    private String bigIcon = "";
    private String appIcon = "";
    private String appName = "";
    private String adContent = "";
    private String adLink = "";
    /**
     * Only the exact value "1" sends a click to the in-app landing dialog; every other value,
     * including empty, opens adLink with a view intent.
     */
    private String adOpenType = "";
    /**
     * Passed as the ad identifier in both the show event and the click event.
     */
    private String adId = "";
    private String appId = "";

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Reports view creation to the analytics SDK after the superclass call, the same pattern
        // the other lifecycle overrides below follow.
        FragmentTrackHelper.onFragmentViewCreated(this, view, bundle);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        Dialog dialog = requireDialog();
        kotlin.jvm.internal.Intrinsics.checkNotNull(dialog);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dialog, "dialog!!");
        Window window = dialog.getWindow();
        kotlin.jvm.internal.Intrinsics.checkNotNull(window);
        // A fully transparent color (ARGB 0) replaces the window background, so only the card
        // layout's own drawing is visible around the content.
        window.setBackgroundDrawable(new ColorDrawable(0));
        Dialog dialog2 = requireDialog();
        kotlin.jvm.internal.Intrinsics.checkNotNull(dialog2);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dialog2, "dialog!!");
        Window window2 = dialog2.getWindow();
        kotlin.jvm.internal.Intrinsics.checkNotNull(window2);
        window2.setWindowAnimations(R.style.DialogOutAndInStyle);
        // Inflated without attaching, since the root is returned from this method and the
        // framework places it in the dialog.
        this.binding = DataBindingUtil.inflate(layoutInflater, R.layout.dialog_inter, viewGroup, false);
        // A null Bundle throws NullPointerException at this first check, before any argument field
        // is assigned.
        Bundle arguments = getArguments();
        kotlin.jvm.internal.Intrinsics.checkNotNull(arguments);
        String string = arguments.getString("bigIcon");
        if (string == null) {
            string = "";
        }
        this.bigIcon = string;
        Bundle arguments2 = getArguments();
        kotlin.jvm.internal.Intrinsics.checkNotNull(arguments2);
        String appIconArg = arguments2.getString("appLogoUrl");
        if (appIconArg == null) {
            appIconArg = "";
        }
        this.appIcon = appIconArg;
        Bundle arguments3 = getArguments();
        kotlin.jvm.internal.Intrinsics.checkNotNull(arguments3);
        String appNameArg = arguments3.getString("appName");
        if (appNameArg == null) {
            appNameArg = "";
        }
        this.appName = appNameArg;
        Bundle arguments4 = getArguments();
        kotlin.jvm.internal.Intrinsics.checkNotNull(arguments4);
        String adContentArg = arguments4.getString("adContent");
        if (adContentArg == null) {
            adContentArg = "";
        }
        this.adContent = adContentArg;
        Bundle arguments5 = getArguments();
        kotlin.jvm.internal.Intrinsics.checkNotNull(arguments5);
        String adLinkArg = arguments5.getString("adLink");
        if (adLinkArg == null) {
            adLinkArg = "";
        }
        this.adLink = adLinkArg;
        Bundle arguments6 = getArguments();
        kotlin.jvm.internal.Intrinsics.checkNotNull(arguments6);
        String adOpenTypeArg = arguments6.getString("adOpenType");
        if (adOpenTypeArg == null) {
            adOpenTypeArg = "";
        }
        this.adOpenType = adOpenTypeArg;
        Bundle arguments7 = getArguments();
        kotlin.jvm.internal.Intrinsics.checkNotNull(arguments7);
        String adIdArg = arguments7.getString("adId");
        if (adIdArg == null) {
            adIdArg = "";
        }
        this.adId = adIdArg;
        Bundle arguments8 = getArguments();
        kotlin.jvm.internal.Intrinsics.checkNotNull(arguments8);
        String appIdArg = arguments8.getString("appId");
        if (appIdArg == null) {
            appIdArg = "";
        }
        this.appId = appIdArg;
        Bundle arguments9 = getArguments();
        kotlin.jvm.internal.Intrinsics.checkNotNull(arguments9);
        // A value of 1 selects the bundled icon; when the key is absent the default 0 falls
        // through to the URL branch.
        int localIconFlag = arguments9.getInt("localIcon", 0);
        ContentCardBinding contentCardBinding = this.binding;
        kotlin.jvm.internal.Intrinsics.checkNotNull(contentCardBinding);
        // The close button only dismisses; it does not go through onClick, so closing records no
        // click event.
        contentCardBinding.close.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View view) {
                InterFragment.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Example: localIcon 1 with appLogoUrl set still shows the bundled drawable, because the
        // URL is only tried in the else branch; with localIcon 0 and an empty URL, appImage keeps
        // whatever the layout gives it.
        if (localIconFlag == 1) {
            ContentCardBinding contentCardBinding2 = this.binding;
            kotlin.jvm.internal.Intrinsics.checkNotNull(contentCardBinding2);
            contentCardBinding2.appImage.setImageResource(R.drawable.icon_tiktok);
        } else if (!TextUtils.isEmpty(this.appIcon)) {
            RequestBuilder<Drawable> appIconRequest = Glide.with(this).load(Uri.parse(this.appIcon));
            ContentCardBinding contentCardBinding3 = this.binding;
            kotlin.jvm.internal.Intrinsics.checkNotNull(contentCardBinding3);
            appIconRequest.into(contentCardBinding3.appImage);
        }
        // Glide.with(this) ties the request to this fragment's lifecycle; an empty bigIcon skips
        // the load and leaves the layout's image in place.
        if (!TextUtils.isEmpty(this.bigIcon)) {
            RequestBuilder<Drawable> bigIconRequest = Glide.with(this).load(Uri.parse(this.bigIcon));
            ContentCardBinding contentCardBinding4 = this.binding;
            kotlin.jvm.internal.Intrinsics.checkNotNull(contentCardBinding4);
            bigIconRequest.into(contentCardBinding4.image);
        }
        // Substitutes the app's label for the placeholder, e.g. "Try {{appname}} now" becomes "Try
        // " + app_name + " now", and replace swaps every occurrence. The result is stored back
        // into the field, so onClick passes the finished name to the landing dialog.
        if (this.appName.contains("{{appname}}")) {
            String nameTemplate = this.appName;
            Context context = getContext();
            kotlin.jvm.internal.Intrinsics.checkNotNull(context);
            String appLabel = context.getString(R.string.app_name);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(appLabel, "context!!.getString(R.string.app_name)");
            this.appName = nameTemplate.replace("{{appname}}", appLabel);
        }
        ContentCardBinding contentCardBinding5 = this.binding;
        kotlin.jvm.internal.Intrinsics.checkNotNull(contentCardBinding5);
        TextView appNameView = contentCardBinding5.appName;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(appNameView, "binding!!.appName");
        appNameView.setText(this.appName);
        ContentCardBinding contentCardBinding6 = this.binding;
        kotlin.jvm.internal.Intrinsics.checkNotNull(contentCardBinding6);
        TextView contentView = contentCardBinding6.content;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(contentView, "binding!!.content");
        contentView.setText(this.adContent);
        ContentCardBinding contentCardBinding7 = this.binding;
        kotlin.jvm.internal.Intrinsics.checkNotNull(contentCardBinding7);
        // These six views all route to onClick, so a tap on any of them counts as an ad click.
        contentCardBinding7.image.setOnClickListener(this);
        ContentCardBinding contentCardBinding8 = this.binding;
        kotlin.jvm.internal.Intrinsics.checkNotNull(contentCardBinding8);
        contentCardBinding8.appImage.setOnClickListener(this);
        ContentCardBinding contentCardBinding9 = this.binding;
        kotlin.jvm.internal.Intrinsics.checkNotNull(contentCardBinding9);
        contentCardBinding9.appName.setOnClickListener(this);
        ContentCardBinding contentCardBinding10 = this.binding;
        kotlin.jvm.internal.Intrinsics.checkNotNull(contentCardBinding10);
        contentCardBinding10.content.setOnClickListener(this);
        ContentCardBinding contentCardBinding11 = this.binding;
        kotlin.jvm.internal.Intrinsics.checkNotNull(contentCardBinding11);
        contentCardBinding11.download.setOnClickListener(this);
        ContentCardBinding contentCardBinding12 = this.binding;
        kotlin.jvm.internal.Intrinsics.checkNotNull(contentCardBinding12);
        contentCardBinding12.parent.setOnClickListener(this);
        ManifestValueUtil.getChannelName(getActivity());
        // Fires each time the view is created, so recreating the dialog's view records another
        // show.
        AppUtils.trackAdEvent("adshow", this.adId, "3");
        ContentCardBinding contentCardBinding13 = this.binding;
        kotlin.jvm.internal.Intrinsics.checkNotNull(contentCardBinding13);
        return contentCardBinding13.getRoot();
    }

    /**
     * Records the click, then takes one of two routes chosen by adOpenType. It dismisses in both
     * cases, including when no app can handle the link.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        ManifestValueUtil.getChannelName(getActivity());
        AppUtils.trackAdEvent("adclick", this.adId, "3");
        if (kotlin.jvm.internal.Intrinsics.areEqual(this.adOpenType, "1")) {
            // The landing dialog receives the substituted app name, the ad text as its description
            // and adLink as its download URL; coverImage is empty and width and height are 0.
            LandingFragment landingFragment = new LandingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("appLogoUrl", this.appIcon);
            bundle.putString("coverImage", "");
            bundle.putString("appName", this.appName);
            bundle.putString("appDescribe", this.adContent);
            bundle.putString("appDownloadUrl", this.adLink);
            bundle.putInt("width", 0);
            bundle.putInt("height", 0);
            landingFragment.setArguments(bundle);
            // Shown on the activity's fragment manager, not this dialog's child manager, so it
            // stays open after this dialog is dismissed below.
            landingFragment.show(requireActivity().getSupportFragmentManager(), "LandingFragment");
        } else {
            // Any adOpenType other than "1" hands the parsed link to whatever activity resolves
            // ACTION_VIEW for that URI.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(this.adLink));
            // A missing handler is caught and logged, so the dialog still closes instead of
            // crashing.
            try {
            requireActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Attributes are applied before super.onStart, which shows the dialog, so the window opens
     * already sized.
     */
    @Override
    public void onStart() {
        Dialog dialog = requireDialog();
        kotlin.jvm.internal.Intrinsics.checkNotNull(dialog);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dialog, "dialog!!");
        Window window = dialog.getWindow();
        kotlin.jvm.internal.Intrinsics.checkNotNull(window);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(window, "dialog!!.window!!");
        WindowManager.LayoutParams attributes = window.getAttributes();
        // -2 is WRAP_CONTENT, so the height follows the card, while the width is the full screen
        // width reported by AppUtils.
        attributes.height = -2;
        attributes.width = AppUtils.getScreenWidth(requireContext());
        // 17 is Gravity.CENTER, which places the card in the middle of the screen.
        attributes.gravity = 17;
        Dialog dialog2 = requireDialog();
        kotlin.jvm.internal.Intrinsics.checkNotNull(dialog2);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dialog2, "dialog!!");
        Window window2 = dialog2.getWindow();
        kotlin.jvm.internal.Intrinsics.checkNotNull(window2);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(window2, "dialog!!.window!!");
        kotlin.jvm.internal.Intrinsics.checkNotNull(attributes);
        // The changed attributes object is written back with setAttributes so that the window
        // applies the new size and gravity.
        window2.setAttributes(attributes);
        super.onStart();
    }
}

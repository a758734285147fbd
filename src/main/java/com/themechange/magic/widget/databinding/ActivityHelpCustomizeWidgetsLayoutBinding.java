/*
 * Holds the views of the help screen for customizing widgets, looked up once by id so callers
 * reach them as fields.
 */
package com.themechange.magic.widget.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabLayout;
import com.themechange.magic.widget.R;

/**
 * View binding of layout activity_help_customize_widgets_layout.
 */
public final class ActivityHelpCustomizeWidgetsLayoutBinding implements ViewBinding {
    /**
     * The layout's root. bind casts the given view to LinearLayout, so the layout's root must be
     * one.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final View backButton;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final View methodOneLayout;
    @NonNull
    public final View methodTwoLayout;

    /**
     * Private, so instances come only from inflate or bind.
     */
    private ActivityHelpCustomizeWidgetsLayoutBinding(@NonNull LinearLayout rootView, @NonNull View backButton,
            @NonNull TabLayout tabLayout, @NonNull View methodOneLayout, @NonNull View methodTwoLayout) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.tabLayout = tabLayout;
        this.methodOneLayout = methodOneLayout;
        this.methodTwoLayout = methodTwoLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityHelpCustomizeWidgetsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the root's layout parameters are not
        // resolved against a container. The caller adds the root itself, for example with
        // setContentView.
        return bind(inflater.inflate(R.layout.activity_help_customize_widgets_layout, null, false));
    }

    @NonNull
    public static ActivityHelpCustomizeWidgetsLayoutBinding bind(@NonNull View rootView) {
        // Each child is found by its id under the given root.
        return new ActivityHelpCustomizeWidgetsLayoutBinding((LinearLayout) rootView, rootView.findViewById(R.id.back_button),
                rootView.findViewById(R.id.tab_layout), rootView.findViewById(R.id.method_one_layout),
                rootView.findViewById(R.id.method_two_layout));
    }
}

/*
 * Builds a header row in code: a title that takes the width left over and a Scan button at its
 * right end. The button looks up the activity through a weak reference only when it is tapped, so
 * a tap does nothing before setParent is called or once the activity has been collected.
 */
package com.fenvotor.android.adapter.wireless_settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.ids.StringResources;

import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

import java.lang.ref.WeakReference;

/**
 * Header above the list of scanned networks on the Wi-Fi screen: its title and a Scan button,
 * which starts a new scan on the activity set with setParent (ignored while the activity is busy).
 */
public class CCWirelessListHeader extends LinearLayout {

    /**
     * Starts as an empty reference rather than null, so the click handler can call get() without
     * checking the reference itself, and the header never keeps the activity alive.
     */
    public WeakReference<WirelessSettingsActivity> parentRef = new WeakReference<WirelessSettingsActivity>(null);
    public final CCTextView titleText;
    public final CCButton scanButton;

    public CCWirelessListHeader(Context context) {
        this(context, null);
    }

    public CCWirelessListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp in pixels, rounded for fractional densities: at a density of 1.5 this is 12 px on
        // each side, and at 2.0 it is 16 px.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        titleText = new CCTextView(context);
        titleText.setText(context.getString(StringResources.WirelessScreen_Scan_Header_Title));
        titleText.setTextColor(CCView.BodyTextColor());
        // A width of 0 with weight 1 gives the title all the space the button leaves over, which
        // pushes the button to the right edge.
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        scanButton = new CCButton(context);
        scanButton.setText(context.getString(StringResources.WirelessScreen_ScanButton_Title));
        scanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WirelessSettingsActivity parent = parentRef.get();
                if (parent != null) {
                    parent.startWirelessScan();
                }
            }
        });
        addView(scanButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Each call replaces the reference, and passing null turns the button's action off.
     */
    public void setParent(WirelessSettingsActivity parent) {
        parentRef = new WeakReference<WirelessSettingsActivity>(parent);
    }
}

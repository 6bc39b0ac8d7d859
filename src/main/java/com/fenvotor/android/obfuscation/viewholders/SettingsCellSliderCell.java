/*
 * Draws a settings row with a title, a CCFieldSlider and a text view showing the slider's current
 * value, and writes the chosen value back into the ItemState when the user releases the slider.
 * onInitialize reads the slider setup from the item's callback JSON: RANGE items supply
 * "min-value" and "max-value", and LIST items supply an "option" array. While the slider is
 * dragged, the value label follows it. On release, the new value replaces the item's extra, the
 * observer's onItemRemoved is called and the adapter's reloadData runs. setup is a lighter bind
 * that sets only the title's text and color.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.camera.paging.settings.ItemObserver;
import app.camera.paging.settings.ItemState;
import app.camera.paging.settings.ItemType;
import app.camera.paging.settings.SettingsListAdapter;
import app.ids.ViewIds;

import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.FontFitTextView;
import com.fenvotor.android.view.camera.CCFieldSlider;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsCellSliderCell extends SettingsCellCell {
    public FontFitTextView title;
    public CCFieldSlider aSlider;
    public FontFitTextView aSliderValue;

    public final FontFitTextView getTitle() {
        return this.title;
    }

    public final void setTitle(FontFitTextView fontFitTextView) {
        this.title = fontFitTextView;
    }

    public final CCFieldSlider getASlider() {
        return this.aSlider;
    }

    public final void setASlider(CCFieldSlider slider) {
        this.aSlider = slider;
    }

    public final FontFitTextView getASliderValue() {
        return this.aSliderValue;
    }

    public final void setASliderValue(FontFitTextView fontFitTextView) {
        this.aSliderValue = fontFitTextView;
    }

    /**
     * All title and value styling runs before the item is checked, so a null ItemState still
     * styles both text views but leaves the slider unconfigured and without a listener.
     */
    @Override
    public void onInitialize(final SettingsListAdapter settingsListAdapter, final ItemState itemState, final ItemObserver itemObserver, boolean selected) {
        FontFitTextView fontFitTextView = this.title;
        if (fontFitTextView != null) {
            fontFitTextView.setText((itemState != null ? itemState.text : null));
        }
        if ((fontFitTextView = this.title) != null) {
            fontFitTextView.setTextColor(CCView.BodyTextColor());
        }
        if ((fontFitTextView = this.title) != null) {
            // Size unit 0 is TypedValue.COMPLEX_UNIT_PX, so TEXT_SIZE is applied as raw pixels.
            fontFitTextView.setTextSize(0, ViewHolder_SettingsKt.getTEXT_SIZE());
        }
        if ((fontFitTextView = this.aSliderValue) != null) {
            fontFitTextView.setTextColor(CCView.BodyTextColor());
        }
        if ((fontFitTextView = this.aSliderValue) != null) {
            fontFitTextView.setTextSize(0, ViewHolder_SettingsKt.getTEXT_SIZE());
        }
        // Without callback data, the slider keeps its previous range or options and the value
        // label is not updated, but the listener below is still installed.
        if (itemState != null) {
            org.json.JSONObject data = itemState.callback;
            if (data != null) {
                ItemType type = itemState.type;
                // The type must be non-null, because a switch on a null enum throws
                // NullPointerException, and types other than RANGE and LIST leave the slider
                // unconfigured.
                switch (type) {
                    case RANGE: {
                        // getInt throws JSONException if either key is missing or not numeric, so
                        // RANGE data must carry both keys.
                        int min = data.getInt("min-value");
                        int max = data.getInt("max-value");
                        CCFieldSlider slider = this.aSlider;
                        if (slider != null) {
                            slider.setRange(min, max);
                        }
                        if ((slider = this.aSlider) == null) break;
                        // The current value is passed as text, so an extra of 40 becomes "40".
                        slider.setValue(String.valueOf(itemState.extra));
                        break;
                    }
                    case LIST: {
                        org.json.JSONArray options = data.getJSONArray("option");
                        CCFieldSlider slider = this.aSlider;
                        if (slider == null) break;
                        // The whole "option" array and the current value, as a string, are passed
                        // to bindOptions together.
                        slider.bindOptions(options, String.valueOf(itemState.extra));
                        break;
                    }
                    default:
                        break;
                }
                // The label shows the extra as text when it is a Number or a String, and "0" for
                // anything else, including null; for example, a Double of 2.5 shows "2.5".
                Object extra = itemState.extra;
                if (extra instanceof Number) {
                    if ((fontFitTextView = this.aSliderValue) != null) {
                        fontFitTextView.setText(String.valueOf(extra));
                    }
                } else if (!(extra instanceof String)) {
                    if ((fontFitTextView = this.aSliderValue) != null) {
                        fontFitTextView.setText("0");
                    }
                } else {
                    if ((fontFitTextView = this.aSliderValue) != null) {
                        fontFitTextView.setText(String.valueOf(extra));
                    }
                }
            }
            SeekBar seekBar = this.aSlider;
            if (seekBar != null) {
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The isPressed check limits label updates to changes made while the bar
                        // is pressed during a touch, so the setValue and setRange calls above do
                        // not rewrite the label.
                        if (seekBar instanceof CCFieldSlider && seekBar.isPressed()) {
                            CCFieldSlider slider = (CCFieldSlider)seekBar;
                            String value = slider.valueAsString();
                            TextView sliderValue = SettingsCellSliderCell.this.getASliderValue();
                            if (sliderValue != null) {
                                sliderValue.setText((CharSequence)value);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The slider existed when this listener was attached, so a null here is
                        // raised as a NullPointerException through Intrinsics.throwNpe.
                        CCFieldSlider slider = SettingsCellSliderCell.this.getASlider();
                        if (slider == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        String stringValue = slider.valueAsString();
                        // The new value keeps the type of the old extra. A String gets the text,
                        // and an Integer is parsed, so "35" becomes 35, while parseInt throws
                        // NumberFormatException on non-integer text. Any other type, including
                        // Long or null, is left unchanged.
                        Object extra = itemState.extra;
                        if (extra instanceof String) {
                            itemState.extra = stringValue;
                        } else if (extra instanceof Integer) {
                            itemState.extra = Integer.parseInt(stringValue);
                        }
                        // The observer is notified through onItemRemoved with the adapter and the
                        // changed item, and then the adapter's reloadData is called.
                        if (itemObserver != null) {
                            itemObserver.onItemRemoved(settingsListAdapter, itemState);
                        }
                        if (settingsListAdapter != null) {
                            settingsListAdapter.reloadData();
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets only the title's text and color, and does not touch the slider, the value label or the
     * listener, which only onInitialize sets up.
     */
    public final void setup(ItemState itemState) {
        TextView textView = this.title;
        if (textView != null) {
            textView.setText((itemState != null ? itemState.text : null));
        }
        if ((textView = this.title) != null) {
            textView.setTextColor(CCView.BodyTextColor());
        }
    }

    /**
     * The child views are found by id once, and setup and onInitialize skip any that are missing.
     */
    public SettingsCellSliderCell(View view) {
        super(view);
        this.title = (FontFitTextView)view.findViewById(ViewIds.title);
        this.aSlider = (CCFieldSlider)view.findViewById(ViewIds.aSlider);
        this.aSliderValue = (FontFitTextView)view.findViewById(ViewIds.aSliderValue);
    }
}

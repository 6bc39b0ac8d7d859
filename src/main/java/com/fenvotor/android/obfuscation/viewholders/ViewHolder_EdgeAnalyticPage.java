/*
 * Binds rows of an edge-analytic settings page to fields held by EdgeAnalyticManager. Each cell
 * stores a field, its parent field, a page index and a weak reference to the hosting
 * MotionAreasFragment, then fills its widgets in onSetup. Reads go through getFieldValue and user
 * edits go through setFieldValue, both with that same field, parent and index, so setup must run
 * before any listener fires. Toggle, slider, selector and button cells all take the fragment's
 * per-field enabled rule and dim to half alpha when disabled. Toggling the field named "enabled",
 * and every button press, posts a MotionAreasRefresher to the fragment's view pager.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import app.camera.paging.SectionedAdapter;
import app.ui.edgeanalytic.EdgeAnalyticSection.EdgeAnalyticFieldRow;
import app.camera.session.SessionManager;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.ref.AppUtils;
import app.base.BaseSelectorFragment;
import app.ui.motionareas.MotionAreasFragment;
import app.ui.motionareas.MotionAreasRefresher;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.controller.activity.CCSelectorActivity;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldSlider;
import com.fenvotor.android.view.camera.CCFieldSwitch;
import com.joanzapata.iconify.widget.IconTextView;

import app.log.AppLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only a container: the cell types are its static nested classes.
 */
public class ViewHolder_EdgeAnalyticPage {
    /**
     * Holds the binding state that every cell type shares; the adapter must call setup on each
     * bind so that listeners capture the current row.
     */
    public static abstract class EdgeAnalyticPageView_Cell extends SectionedAdapter.ItemViewHolder {
        /**
         * A weak reference does not keep the fragment reachable; once it is cleared, isEnabled
         * reports false and selectorClicked does nothing.
         */
        public WeakReference<MotionAreasFragment> parent;
        public EdgeAnalyticManager.EdgeAnalyticField field;
        /**
         * Passed unchanged with field and pageIndex to each manager call; the button cell casts it
         * to an area field and treats pageIndex as a zone index in it.
         */
        public EdgeAnalyticManager.EdgeAnalyticField parentField;
        public int pageIndex;

        public EdgeAnalyticPageView_Cell(View itemView) {
            super(itemView);
        }

        /**
         * Stores all four values before onSetup runs, because onSetup and its listeners read them;
         * onSetup gets the dereferenced fragment, which is null once it has been collected.
         */
        public void setup(final EdgeAnalyticManager.EdgeAnalyticField field, final EdgeAnalyticManager.EdgeAnalyticField parentField, final int pageIndex, WeakReference<MotionAreasFragment> parent) {
            this.parent = parent;
            this.field = field;
            this.parentField = parentField;
            this.pageIndex = pageIndex;
            this.onSetup(field, parentField, pageIndex, parent.get());
        }

        /**
         * Delegates to the fragment's rule for this field; with no fragment the row counts as
         * disabled.
         */
        public boolean isEnabled() {
            MotionAreasFragment p = parent.get();
            if (p != null) {
                return p.isEnabled(field);
            }
            return false;
        }

        /**
         * Subclasses set text, enabled state and alpha here and replace any listener left from the
         * previous bind of the recycled view.
         */
        public abstract void onSetup(final EdgeAnalyticManager.EdgeAnalyticField field, final EdgeAnalyticManager.EdgeAnalyticField parentField, final int pageIndex, final MotionAreasFragment parent);

        /**
         * Returns the context held by SessionManager.instance, not the item view's; the button
         * cell uses it to look up its titles.
         */
        public Context getContext() {
            return SessionManager.instance.context;
        }
    }

    public static class EdgeAnalyticPageView_Cell_Toggle extends EdgeAnalyticPageView_Cell {

        public CCFieldLabel title;
        public CCFieldSwitch aToggle;

        public EdgeAnalyticPageView_Cell_Toggle(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(ViewIds.title);
            this.aToggle = itemView.findViewById(ViewIds.toggle);
        }

        public void onSetup(final EdgeAnalyticManager.EdgeAnalyticField field, final EdgeAnalyticManager.EdgeAnalyticField parentField, final int pageIndex, final MotionAreasFragment parent) {
            // Read once per bind; the title and the switch both follow it.
            boolean enabled = this.isEnabled();

            title.setText(field.getLabel());
            title.setTextColor(CCView.BodyTextColor());
            title.setEnabled(enabled);
            title.setAlpha(enabled ? 1f : 0.5f);

            aToggle.setEnabled(enabled);
            // Each bind installs a new listener, replacing the one from the previous bind, so the
            // captured field, parentField and pageIndex match this row.
            aToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isPressed filters out programmatic changes such as the setChecked call
                    // further down, so binding a row never writes its own value back to the
                    // manager.
                    if (buttonView.isPressed()) {
                        EdgeAnalyticManager.getInstance().setFieldValue(field, isChecked, parentField, pageIndex);
                        // Only the field named "enabled" triggers a refresh, and the refresher is
                        // posted so it runs after this callback returns.
                        if (field.getName().equals("enabled")) {
                            parent.viewPager.post(new MotionAreasRefresher(parent));
                        }
                    }
                }
            });

            // The switch state is set only when the field type's ordinal is 1; otherwise the
            // switch keeps whatever state the recycled view last had.
            if (field.getFieldType().ordinal() == 1) {
                Object fieldValue = EdgeAnalyticManager.getInstance().getFieldValue(field, parentField, pageIndex);
                // String values pass through AppUtils.INSTANCE.mapEncryptionName before the
                // Boolean cast; values of other types are cast as they are.
                if (fieldValue instanceof String) {
                    fieldValue = AppUtils.INSTANCE.mapEncryptionName((String)fieldValue);
                }
                aToggle.setChecked((Boolean)fieldValue);
            }
        }
    }

    public static class EdgeAnalyticPageView_Cell_Slider extends EdgeAnalyticPageView_Cell {

        public CCFieldLabel title;
        public CCFieldLabel sliderValue;
        public CCFieldSlider slider;

        public EdgeAnalyticPageView_Cell_Slider(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(ViewIds.title);
            this.sliderValue = itemView.findViewById(ViewIds.sliderValue);
            this.slider = itemView.findViewById(ViewIds.slider);
        }

        public void onSetup(final EdgeAnalyticManager.EdgeAnalyticField field, final EdgeAnalyticManager.EdgeAnalyticField parentField, final int pageIndex, final MotionAreasFragment parent) {
            boolean enabled = this.isEnabled();

            title.setText(field.getLabel());
            title.setTextColor(CCView.BodyTextColor());
            title.setEnabled(enabled);
            title.setAlpha(enabled ? 1f : 0.5f);

            slider.setEnabled(enabled);
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only changes made while the slider is pressed update the label and store a
                    // value, so applying the stored value during bind writes nothing back.
                    if (seekBar instanceof CCFieldSlider) {
                        CCFieldSlider slider = (CCFieldSlider)seekBar;
                        if (slider.isPressed()) {
                            // The stored value is the slider's string form, not the raw integer
                            // progress.
                            String value = slider.valueAsString();
                            sliderValue.setText(value);
                            EdgeAnalyticManager.getInstance().setFieldValue(field, value, parentField, pageIndex);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Stays null unless the type ordinal is 2; String.valueOf then makes the label read
            // "null".
            Object fieldValue = null;
            if (field.getFieldType().ordinal() == 2) {
                // The bounds come from the field JSON keys "min-value" and "max-value", cast to
                // int, and they are applied before the stored value is set.
                int min = (int)AppLogger.getValue(field.json, "min-value");
                int max = (int)AppLogger.getValue(field.json, "max-value");
                slider.setRange(min, max);
                fieldValue = EdgeAnalyticManager.getInstance().getFieldValue(field, parentField, pageIndex);
                slider.setValue(String.valueOf(fieldValue));
            }

            sliderValue.setEnabled(enabled);
            sliderValue.setText(String.valueOf(fieldValue));
        }
    }

    public static class EdgeAnalyticPageView_Cell_Selector extends EdgeAnalyticPageView_Cell {

        public CCFieldLabel title;
        public IconTextView chevron;

        public EdgeAnalyticPageView_Cell_Selector(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(ViewIds.title);
            this.chevron = itemView.findViewById(ViewIds.chevron);
        }

        public void onSetup(final EdgeAnalyticManager.EdgeAnalyticField field, final EdgeAnalyticManager.EdgeAnalyticField parentField, final int pageIndex, final MotionAreasFragment parent) {
            boolean enabled = this.isEnabled();

            title.setText(field.getLabel());
            title.setTextColor(CCView.BodyTextColor());
            title.setEnabled(enabled);
            title.setAlpha(enabled ? 1f : 0.5f);
            // The chevron dims with the title so that the row as a whole looks disabled.
            chevron.setAlpha(enabled ? 1f : 0.5f);

            // Disabled rows get no listener; any listener from an earlier enabled bind is cleared.
            if (enabled) {
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (enabled) {
                            selectorClicked();
                        }
                    }
                });
            } else {
                this.itemView.setOnClickListener(null);
            }
        }

        public String selectorTitle() {
            return field.getLabel();
        }

        /**
         * Opens a multi-select list only for LIST_MULTI_SELECT; any other type opens a
         * single-choice list.
         */
        public boolean selectorMultiSelect() {
            return field.getFieldType() == EdgeAnalyticManager.FieldType.LIST_MULTI_SELECT;
        }

        /**
         * Builds one row per option and marks it selected when the field's current JSON object
         * holds true under the option's name; options missing from it stay unselected. For
         * example, with value {"a":true} and options a and b, a is selected and b is not. The
         * field must be an EdgeAnalyticField_List, or the cast fails.
         */
        public CCSelectorActivity.SelectorItems selectorItems() {

            JSONObject listValue = (JSONObject)EdgeAnalyticManager.getInstance().getFieldValue(field, parentField, pageIndex);
            CCSelectorActivity.SelectorItems selectorItems = new CCSelectorActivity.SelectorItems();
            EdgeAnalyticManager.EdgeAnalyticField_List list = (EdgeAnalyticManager.EdgeAnalyticField_List)field;
            // Options are parsed from the "option" array once and cached on the field, so later
            // opens reuse the same items; a missing array caches an empty list, which gives an
            // empty selector.
            if (list.items == null) {
                list.items = new ArrayList<>();
                JSONArray listItems = AppLogger.getJsonArray(list.json, "option");
                if (listItems != null) {
                    for (int i = 0; i < listItems.length(); i++) {
                        JSONObject itemJson = AppLogger.getJsonObjectAt(listItems, i);
                        // Each option becomes a zone field of the list's type, built from its JSON
                        // object as an inner instance of the manager singleton.
                        EdgeAnalyticManager.EdgeAnalyticField_Zone item = EdgeAnalyticManager.getInstance().new EdgeAnalyticField_Zone(list.type, itemJson);
                        list.items.add(item);
                    }
                }
            }
            for (EdgeAnalyticManager.EdgeAnalyticField item: list.items) {
                boolean selected = false;
                if (listValue.has(item.getName())) {
                    final Boolean b = AppLogger.getBoolean(listValue, item.getName());
                    selected = b.booleanValue();
                }
                // Each row gets its selected state, the option and the same field, parentField and
                // pageIndex as this cell.
                EdgeAnalyticFieldRow selectorItem = new EdgeAnalyticFieldRow(selected, item, field, parentField, pageIndex);
                selectorItems.add(selectorItem);
            }

            return selectorItems;
        }

        /**
         * Items are built at click time, so the selector reflects the manager's value at the
         * moment it opens.
         */
        public void selectorClicked() {
            BaseSelectorFragment pageView = parent.get();
            if (pageView != null) {
                pageView.openSelector(this.selectorTitle(), this.selectorItems(), this.selectorMultiSelect(), null);
            }
        }
    }

    public static class EdgeAnalyticPageView_Cell_Button extends EdgeAnalyticPageView_Cell {

        public Button button;

        public EdgeAnalyticPageView_Cell_Button(View itemView) {
            super(itemView);
            this.button = itemView.findViewById(ViewIds.button);
            // Skinned once when the holder is created; onSetup reskins only the reset and
            // add/remove buttons.
            CCView.skin(button);
        }

        public void onSetup(final EdgeAnalyticManager.EdgeAnalyticField field, final EdgeAnalyticManager.EdgeAnalyticField parentField, final int pageIndex, final MotionAreasFragment parent) {
            boolean enabled = this.isEnabled();
            button.setEnabled(enabled);
            button.setAlpha(enabled ? 1f : 0.5f);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reset reads the parent area field as a top-level value (no parent, index 0),
                    // overwrites the keys of this page's zone JSON with their defaults, puts that
                    // object back at pageIndex and stores the array in the same top-level form.
                    if (field.getName().equals("reset_region")) {
                        EdgeAnalyticManager.EdgeAnalyticField_Area zonesField = (EdgeAnalyticManager.EdgeAnalyticField_Area)parentField;
                        if (zonesField != null) {
                            EdgeAnalyticManager.EdgeAnalyticField_Zone zone = zonesField.getZones().get(pageIndex);
                            JSONArray zones = AppLogger.copyArray((JSONArray)EdgeAnalyticManager.getInstance().getFieldValue(zonesField, null, 0));
                            // This zone object is edited in place and then written into the array
                            // at pageIndex before the whole array is stored.
                            JSONObject zoneGroup = zonesField.getZoneJson(pageIndex);
                            Iterator zoneKeys = zoneGroup.keys();
                            while (zoneKeys.hasNext()) {
                                final String key = (String) zoneKeys.next();
                                Object defaultValue = zonesField.getZoneFieldValue(zone, pageIndex, key);
                                // The definition's zone holds the defaults; keys without one keep
                                // their current value.
                                if (defaultValue != null) {
                                    AppLogger.putValue(zoneGroup, key, defaultValue);
                                }
                            }
                            AppLogger.putJsonObject(zones, pageIndex, zoneGroup);
                            EdgeAnalyticManager.getInstance().setFieldValue(zonesField, zones, null, 0);
                        }
                    }
                    else if (field.getName().equals("add_remove_region")) {
                        EdgeAnalyticManager.EdgeAnalyticField_Area zonesField = (EdgeAnalyticManager.EdgeAnalyticField_Area)parentField;
                        if (zonesField != null) {
                            // Add/remove flips the enabled flag of the zone at pageIndex.
                            if (zonesField.isZoneEnabled(pageIndex)) {
                                zonesField.setZoneEnabled(pageIndex, false);
                            }
                            else {
                                zonesField.setZoneEnabled(pageIndex, true);
                            }
                        }
                    }
                    // Runs after either action and for any other button name as well, so every
                    // press refreshes the page.
                    parent.viewPager.post(new MotionAreasRefresher(parent));
                }
            });

            // Reset is always red. Add/remove is red with the Delete title while the zone is
            // enabled and border-coloured with the Add title while it is not, which names what the
            // next press does. Buttons with any other name keep their earlier skin and text.
            if (field.getName().equals("reset_region")) {
                CCView.skin(this.button, Color.RED, CCView.UIMULTIPLIER() * 20f, 0, 0);
                button.setText(getContext().getString(StringResources.EdgeAnalyticPage_Button_Title_Reset));
                button.setTextColor(Color.WHITE);
            }
            else if (field.getName().equals("add_remove_region")) {
                EdgeAnalyticManager.EdgeAnalyticField_Area parentZones = (EdgeAnalyticManager.EdgeAnalyticField_Area)parentField;
                // Without a parent area field the button keeps the look and text it had before.
                if (parentZones == null) {
                    return;
                }
                if (parentZones.isZoneEnabled(pageIndex)) {
                    CCView.skin(this.button, Color.RED, CCView.UIMULTIPLIER() * 20f, 0, 0);
                    button.setText(getContext().getString(StringResources.EdgeAnalyticPage_Button_Title_Delete));
                    button.setTextColor(Color.WHITE);
                }
                else {
                    CCView.skin(this.button, CCView.BorderColor(), CCView.UIMULTIPLIER() * 20f, 0, 0);
                    button.setText(getContext().getString(StringResources.EdgeAnalyticPage_Button_Title_Add));
                    button.setTextColor(Color.WHITE);
                }
            }
        }
    }
}

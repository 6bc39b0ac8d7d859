/*
 * Builds a table with one row per visible option of a camera field and keeps row styling in step
 * with the selection held in a CameraFieldState. bind loads the field into that state, then
 * populateRows inflates the rows. A click on a row goes through toggleRow to setRowSelected, which
 * updates the state, restyles rows and notifies the registered listeners. rows holds only option
 * rows, in visibleOptions order, so a row's index is its option index. Schedule label rows are
 * kept apart in scheduleRows so rebuildRows can remove both kinds.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.camera.add.SettingsHistory;
import app.ids.BoolIds;
import app.ids.ColorRes;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.camera.field.CameraFieldState;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.fenvotor.android.model.user.User;
import com.joanzapata.iconify.widget.IconTextView;

import app.log.AppLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A table of selectable rows, one for each option of a camera field.
 */

public class CCFieldListView extends TableLayout
{
    public CCFieldListView(Context context)
    {
        super(context);
        wrapper = new CameraFieldState(context);
        initTextColors(context);
    }

    public CCFieldListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        wrapper = new CameraFieldState(context);
        initTextColors(context);
    }

    /**
     * Builds the text colours for unselected rows; ColorStateList uses the first matching state
     * set, so pressed wins over focused, which wins over enabled.
     */
    public final void initTextColors(Context context)
    {
        int[][] states = new int[][]
        {
                new int[] { android.R.attr.state_pressed },
                new int[] { android.R.attr.state_focused },
                new int[] { android.R.attr.state_enabled },
                new int[] { -android.R.attr.state_enabled },
        };

        int c1 = ContextCompat.getColor(context, ColorRes.main_app_table_view_button_text_color_highlighted);
        int c2 = ContextCompat.getColor(context, ColorRes.main_app_table_view_button_text_color_selected);
        int c3 = ContextCompat.getColor(context, ColorRes.main_app_table_view_button_text_color_normal);
        int c4 = ContextCompat.getColor(context, ColorRes.main_app_table_view_button_text_color_disabled);

        int[] colors = new int[] { c1, c2, c3, c4 };

        textColors = new ColorStateList(states, colors);
    }

    /**
     * Handles a click on the row at index. A selected row in a multi-select list is deselected
     * only when it is the sole selection; every other click goes through setRowSelected. Returns
     * false only when setRowSelected rejects the index.
     */
    public static boolean toggleRow(CCFieldListView field, Integer index)
    {
        boolean flag = (field.isMultiSelect() && field.wrapper.selectedIndices.contains(index));
        boolean result = true;

        if (flag)
        {
            if (field.wrapper.getSelectedOptions().size() == 1)
            {
                // index must address the matching row, so when the row count differs from the
                // option count nothing changes.
                if (field.rows.size() == field.wrapper.getOptionCount())
                {
                    if (index >= 0 && index < field.wrapper.getOptionCount())
                    {
                        TableRow row = field.rows.get(index);

                        row.findViewById(ViewIds.ccfieldlistview_check).setVisibility(View.GONE);

                        TextView tv = (TextView) row.findViewById(ViewIds.ccfieldlistview_text);
                        tv.setTextColor(field.textColors);

                        // Maintain the state record
                        field.wrapper.selectedIndices.remove(index);

                        // Notify the listeners
                        field.notifyItemSelected(null);
                    }
                }
            }
        }
        else
        {
            // When multi-selection is disabled, set this row as the only selected one
            boolean deselectOthers = !field.isMultiSelect();

            // With multi-selection, the other rows stay selected only when adding a row other than
            // the first while something is selected and the first option is not among the selection
            if (!deselectOthers) deselectOthers = !(index != 0 &&
                                                    field.wrapper.getSelectedCount() != 0 &&
                                                    !field.wrapper.isSelected(0));

            result = field.setRowSelected(index, deselectOthers);
        }

        return result;
    }

    /**
     * Detaches every option row and schedule label row from its parent, then inflates them again
     * from the current state; populateRows only appends, so the old rows must be cleared first.
     */
    public void rebuildRows(LayoutInflater inflater, ViewGroup container)
    {
        // remove any existing rows
        for (View v: this.rows)
        {
            ((ViewGroup) v.getParent()).removeView(v);
        }

        for (View v: this.scheduleRows)
        {
            ((ViewGroup) v.getParent()).removeView(v);
        }

        this.rows.clear();
        this.scheduleRows.clear();

        // re-add the options rows
        populateRows(inflater, container);
    }

    public void populateRows(LayoutInflater inflater, ViewGroup container)
    {
        // Counts option rows only; the label row does not advance it, so each tag matches the
        // option's position in visibleOptions and rows.
        Integer index = 0;

        // Are we running in the Reseller version of the app?
        boolean isReseller = getContext().getResources().getBoolean(BoolIds.RESELLER_APP);

        // Rows following the schedule section label are indented
        boolean indented = false;

        for (CameraFieldOption option: this.wrapper.visibleOptions)
        {
            TableRow tr;

            // For a schedule list, add the section label before the second option.
            if (isScheduleList() && index == 1)
            {
                // The label row gets no click listener and is not added to rows, and every later
                // option row uses the indented layout.
                tr = (TableRow) inflater.inflate(LayoutIds.view_ccfieldlistview_tablerow, container, false);

                TextView tv = (TextView) tr.findViewById(ViewIds.ccfieldlistview_text);
                tv.setText(getContext().getResources().getString(StringResources.title_schedules));

                tv.setTextColor(ContextCompat.getColor(getContext(), ColorRes.main_app_table_view_cell_text_color));

                addView(tr);

                this.scheduleRows.add(tr);

                indented = true;
            }

            // Inflate the row layout for the TableView, using the 'container' view to obtain the inflater's LayoutParams, then add it to the table.
            tr = (TableRow) inflater.inflate((indented) ? LayoutIds.view_ccfieldlistview_indented_tablerow : LayoutIds.view_ccfieldlistview_tablerow, container, false);

            // The tag carries the option index to the shared click handler, which passes it to
            // toggleRow.
            tr.setTag(index);

            // Capture clicks
            tr.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Integer tag = (Integer) view.getTag();
                    CCFieldListView.toggleRow(CCFieldListView.this, tag);
                }
            });

            // Set the treatment
            TextView tv = (TextView) tr.findViewById(ViewIds.ccfieldlistview_text);
            tv.setText(AppLogger.optionLabel(getContext(), this.wrapper.name, option.getValue(), option.getIdentifier()));

            // Highlight the row if it is selected
            if (this.wrapper.isSelected(index)) styleRow(tr, isReseller);

            addView(tr);

            this.rows.add(tr);

            // Advance the index
            index++;
        }
    }

    /**
     * Styles the passed in table row as selected.
     *
     * @param row the row to style
     * @param isReseller whether the Reseller theme may be used
     */
    public final void styleRow(TableRow row, boolean isReseller)
    {
        TextView tv = (TextView) row.findViewById(ViewIds.ccfieldlistview_text);
        // The check view is cast to IconTextView, so both row layouts must supply that type for
        // this id.
        TextView chk = (IconTextView) row.findViewById(ViewIds.ccfieldlistview_check);

        chk.setVisibility(View.VISIBLE);

        int color2;

        // The reseller theme colour is used only in the reseller build when a theme exists;
        // otherwise the standard on colour is applied to both the text and the check icon.
        if (isReseller && ResellerInfoModel.hasAppTheme(getContext()))
        {
            tv.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
            color2 = ResellerInfoModel.getAppTheme(getContext());
        }
        else
        {
            tv.setTextColor(ContextCompat.getColor(getContext(), ColorRes.main_app_table_view_button_text_color_on));
            color2 = ContextCompat.getColor(getContext(), ColorRes.main_app_table_view_button_text_color_on);
        }

        chk.setTextColor(color2);
    }

    /**
     * Refuses, returning false and changing nothing, when the rows and options differ in number or
     * the index is out of range; otherwise it updates the state, styles the row and notifies
     * listeners with the option.
     */
    public final boolean setRowSelected(Integer index, boolean deselectOthers)
    {
        boolean result = (this.rows.size() == this.wrapper.getOptionCount() &&
                          index >= 0 && index < this.wrapper.getOptionCount());

        if (result)
        {
            if (deselectOthers)
            {
                // Remove the 'check' icon from the other views
                for (Integer i : this.wrapper.selectedIndices)
                {
                    TableRow row = this.rows.get(i);

                    row.findViewById(ViewIds.ccfieldlistview_check).setVisibility(View.GONE);

                    TextView tv = (TextView) row.findViewById(ViewIds.ccfieldlistview_text);
                    tv.setTextColor(this.textColors);
                }
            }

            this.wrapper.select(index, deselectOthers);

            // Are we running in the Reseller version of the app?
            boolean isReseller = getContext().getResources().getBoolean(BoolIds.RESELLER_APP);

            // Style the target row
            styleRow(this.rows.get(index), isReseller);

            // visibleOptions is indexed like rows, so this passes the option shown in the selected
            // row.
            notifyItemSelected(this.wrapper.visibleOptions.get(index));
        }

        return result;
    }

    public final void notifyItemSelected(CameraFieldOption option)
    {
        // Listeners sit in a HashSet, so the order of these calls is not defined.
        for (ListViewItemSelectedListener l : this.listeners)
        {
            l.onItemSelected(this, option);
        }
    }

    public String getDefaultValue() { return wrapper.defaultValue; }

    public CameraField getField() { return wrapper.field; }

    public String getIdentifier() { return wrapper.identifier; }

    public String getName() { return wrapper.name; }

    public boolean isScheduleList() { return wrapper.isMdScheduleList(); }

    public List<CameraFieldOption> getSelectableOptions() { return wrapper.visibleOptions; }

    public boolean selectRow(Integer index)
    {
        return setRowSelected(index, true);
    }

    /**
     * The first index clears any earlier selection and later ones are added. The loop stops at the
     * first failure, or at index 0, because selecting 0 clears the others. Example: [2, 4] selects
     * 2 alone, then adds 4; [2, 0, 4] ends with only 0. An empty list returns false.
     */
    public boolean selectRows(List<Integer> indices)
    {
        boolean selected = false;

        for (Integer index : indices)
        {
            selected = setRowSelected(index, (selected == false || index == 0));

            // Stop the iteration if the item was not selected, or if it is the first option
            if (selected == false || index == 0) break;
        }

        return selected;
    }

    /**
     * Changes the state only: rows are not restyled and listeners are not notified. A value
     * matching no option changes nothing, and among duplicates the first match wins.
     */
    public void selectByValue(String value)
    {
        int index = 0;

        for (CameraFieldOption opt : this.wrapper.visibleOptions)
        {
            if (opt.getValue().equals(value))
            {
                this.wrapper.select(index, true);
                break;
            }

            index++;
        }
    }

    public boolean isMultiSelect() { return this.wrapper.isMultiSelectList(); }

    public CameraFieldOption getSelectedItem()
    {
        // Returns null whenever the number of rows differs from the option count.
        return (this.rows.size() == this.wrapper.getOptionCount()) ? this.wrapper.getSelectedOption() : null;
    }

    public Integer getSelectedItemPosition() { return this.wrapper.getFirstSelectedIndex(); }

    public List<CameraFieldOption> getSelectedItems() { return this.wrapper.getSelectedOptions(); }

    public CameraFieldState getWrapper() { return this.wrapper; }

    public void applyFilter(SettingsHistory history, User user)
    {
        this.wrapper.applyFilter(history, user);
    }

    public void bind(CameraField field, SettingsHistory settings, User user, LayoutInflater inflater, ViewGroup container)
    {
        bind(field, null, settings, user, inflater, container);
    }

    /**
     * populateRows appends, so binding the same view again adds a second set of rows after the
     * existing ones.
     */
    public void bind(CameraField field, List<CameraFieldOption> options, SettingsHistory settings, User user, LayoutInflater inflater, ViewGroup container)
    {
        this.wrapper.bind(field, options, settings, user, true);
        populateRows(inflater, container);
    }

    public void bind(CameraField field, List<CameraFieldOption> options, SettingsHistory settings, User user, LayoutInflater inflater, ViewGroup container, Boolean applyDefault)
    {
        this.wrapper.bind(field, options, settings, user, applyDefault.booleanValue());
        populateRows(inflater, container);
    }

    public interface ListViewItemSelectedListener
    {
        public void onItemSelected(CCFieldListView listView, CameraFieldOption item);
    }

    public void setOnListViewItemSelectedListener(ListViewItemSelectedListener listener)
    {
        if (this.listeners.contains(listener) == false) this.listeners.add(listener);
    }

    public CameraFieldState wrapper;

    /**
     * Option rows in visibleOptions order; several methods compare this size with the option count
     * before indexing into it.
     */
    public List<TableRow> rows = new ArrayList<>();

    public List<TableRow> scheduleRows = new ArrayList<>();

    public ColorStateList textColors = null;

    public HashSet<ListViewItemSelectedListener> listeners = new HashSet<>();
}

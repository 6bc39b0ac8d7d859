/*
 * Tracks which options of one camera setting field are offered and which are chosen. bind copies
 * the field's name, default, options and flags, then calls applyFilter, which rebuilds
 * visibleOptions from the settings history, the user's capabilities and any extra options. Every
 * selection index points into visibleOptions, so after each rebuild applyFilter maps the
 * previously chosen options to their new positions. select, setSelection and the getters all read
 * and write that one shared index list.
 */
package app.camera.field;

import android.content.Context;

import app.camera.add.CameraController;
import app.camera.add.SettingsHistory;
import app.ids.StringResources;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.user.User;

import java.util.ArrayList;
import java.util.List;

public class CameraFieldState {
    /**
     * Boxed so it can be compared with equals against the boxed result of indexOf, and returned
     * from getFirstSelectedIndex when nothing is chosen.
     */
    public final static Integer NO_INDEX = -1;

    public CameraField field;
    public String name;
    public String defaultValue;
    public boolean required;
    public List<CameraFieldOption> options;
    public CameraFieldOption noValueOption;
    public List<CameraFieldOption> extraOptions;
    public List<CameraFieldOption> visibleOptions;
    public boolean allowEmpty;
    public String identifier;

    /**
     * Positions in visibleOptions in the order chosen; the first entry is the one
     * getSelectedOption and getFirstSelectedIndex report.
     */
    public List<Integer> selectedIndices = new ArrayList<Integer>();

    public String[] filterValues;

    public Context context;

    public CameraFieldState(Context aContext)
    {
        context = aContext;
    }

    public int getOptionCount()
    {
        // visibleOptions is null until bind has run, so this must not be called before it.
        return visibleOptions.size();
    }

    public void bind(CameraField aField, List<CameraFieldOption> anExtraOptions,
                     SettingsHistory settingsHistory, User aUser, boolean anAllowEmpty)
    {
        field = aField;
        name = aField.getName();
        defaultValue = aField.getDefaultValue();
        required = aField.isRequired();
        options = aField.getOptions();
        identifier = aField.getIdentifier();
        extraOptions = anExtraOptions;
        allowEmpty = anAllowEmpty;
        // A field named event_triggers never gets the no-value option, whatever the caller passes.
        if ((name != null) && name.equals("event_triggers")) {
            allowEmpty = false;
        }

        applyFilter(settingsHistory, aUser);
    }

    public void applyFilter(SettingsHistory settingsHistory, User aUser)
    {
        // Captured before visibleOptions is replaced, because the indices only make sense against
        // the old list; on the first call selectedIndices is empty, so the still-null list is
        // never read.
        List<CameraFieldOption> oldSelections = getSelectedOptions();

        // Without a filter key the previous filterValues are kept; if none was ever set it stays
        // null and no option is filtered out.
        if (field.getFilter() != null) {
            String filters = (String) settingsHistory.find(field.getFilter());
            if (filters == null) {
                filterValues = new String[] { };
            } else {
                // A setting such as "a,b" yields the filter values "a" and "b".
                filterValues = filters.split(",");
            }
        }

        this.visibleOptions = new ArrayList<CameraFieldOption>();

        // Create an empty/no value option once
        if (isMultiSelectList() && (allowEmpty)) {
            if (noValueOption == null) {
                noValueOption = new CameraFieldOption("", context.getResources().getString(StringResources.Field_Option_no_value));
            }
            visibleOptions.add(noValueOption);
        }

        for (CameraFieldOption option : options) {

            boolean passesFilter = true;

            if (filterValues != null) {

                // Options with an empty value always pass; others must equal one filter value
                // exactly. With filter values "a" and "b", options valued "", "a" and "c" give
                // pass, pass, fail.
                passesFilter = (option.getValue().length() == 0);

                for (String value : filterValues) {
                    if ((option.getValue().length() == 0) || (value.equals(option.getValue())) ) {
                        passesFilter = true;
                        break;
                    }
                }
            }

            if (passesFilter) {
                boolean okToAddOption = true;

                // A filtered option is shown only if the user's capabilities and then the
                // requirements against the settings history are both met.
                if (okToAddOption && !(CameraController.capabilitiesMetBy(option.getCapabilities(), aUser))) {
                    okToAddOption = false;
                }

                if (okToAddOption && !(CameraController.requirementsMet(option.getRequirements(), settingsHistory))) {
                    okToAddOption = false;
                }

                if (okToAddOption) {
                    visibleOptions.add(option);
                }
            }
        }

        // Extra options go last and skip the filter, capability and requirement checks.
        if (extraOptions != null) {
            visibleOptions.addAll(extraOptions);
        }

        selectedIndices.clear();

        // An old selection whose option is no longer visible is dropped; one that moved gets its
        // new index. If visibleOptions holds equal options, indexOf picks the first.
        for (CameraFieldOption option : oldSelections) {
            Integer index = visibleOptions.indexOf(option);
            if (!NO_INDEX.equals(index)) {
                selectedIndices.add(index);
            }
        }
    }

    public boolean isSelected(Integer index)
    {
        return selectedIndices.contains(index);
    }

    public boolean select(Integer anIndex, boolean doClearBefore) {
        // Out-of-range indices change nothing and return false. An index already present is added
        // again, as there is no duplicate check.
        if ((anIndex >= 0) && (anIndex < visibleOptions.size())) {
            if (doClearBefore) {
                selectedIndices.clear();
            }
            selectedIndices.add(anIndex);
            return true;
        }

        return false;
    }

    public boolean selectIndex(Integer anIndex)
    {
        return select(anIndex, true);
    }

    // Sets the selection from a list of indices.
    // If no selection is given for a multi-select list, the 0'th index is chosen.
    public boolean setSelection(List<Integer> anIndexList) {

        if ((anIndexList == null) && !(isMultiSelectList())){
            return false;
        }

        List<Integer> aList = anIndexList;

        // With no selection given, a multi-select list falls back to index 0, which is the
        // no-value option when allowEmpty held at the last rebuild.
        if (((anIndexList == null) || (anIndexList.size() == 0)) && isMultiSelectList()) {
            aList = new ArrayList<Integer>();
            aList.add(0);
        }

        boolean selected = false;
        if (aList != null) {
            for (Integer index : aList) {
                // The first index clears earlier selections, later ones append, and index 0 always
                // clears. For [2,0,3] outside event_triggers: {2}, then {0}, then the loop stops;
                // for event_triggers it goes on to {0,3}. An out-of-range index stops the loop
                // with false, keeping what was applied before it.
                selected = select(index, !selected || index == 0);
                if (!selected) {
                    break;
                }

                if (index == 0 && !((name != null) && name.equals("event_triggers"))) {
                    break;
                }
            }
        }

        return selected;
    }

    public boolean isMdScheduleList()
    {
        return field.isMdScheduleList();
    }

    public boolean isMultiSelectList()
    {
        return field.isMultiSelectList();
    }

    public CameraFieldOption getSelectedOption()
    {
        if (selectedIndices.size() > 0) {
            Integer index = selectedIndices.get(0);
            // A stale index past the end of the list is treated as no selection and gives null.
            if (visibleOptions.size() > index) {
                return visibleOptions.get(index);
            }
        }

        return null;
    }

    public Integer getFirstSelectedIndex() {
        return selectedIndices.size() > 0 ? selectedIndices.get(0) : NO_INDEX;
    }

    public List<CameraFieldOption> getSelectedOptions()
    {
        List<CameraFieldOption> selected = new ArrayList<CameraFieldOption>();

        for (Integer index : selectedIndices) {
            if (visibleOptions.size() > index) {
                selected.add(visibleOptions.get(index));
            }
        }

        return selected;
    }

    public int getSelectedCount()
    {
        return selectedIndices.size();
    }
}

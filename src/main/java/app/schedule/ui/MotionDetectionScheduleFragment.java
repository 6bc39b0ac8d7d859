/*
 * Edits one schedule entry's all-day flag, weekdays and start and end times, and writes each
 * change straight into the entry as the user makes it. onCreate resolves the entry from the
 * session's schedule manager using the hash and index arguments and records the outcome in valid.
 * onCreateView builds the controls only when valid is set and the user has owner access. A
 * resource flag picks 12- or 24-hour display; in 12-hour mode the hour spinner and the AM/PM
 * switch together make up the stored 0–23 hour. The listener classes share the entry and the
 * switch fields with the fragment, and setControlsEnabled dims the time controls while the entry
 * is all day.
 */
package app.schedule.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.camera.session.SessionManager;
import app.camera.session.UserAccessLevel;
import app.ids.ArrayIds;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.schedule.ScheduleEntry;
import app.schedule.ScheduleGroup;
import app.schedule.ScheduleManager;
import app.util.text.StringUtils;
import app.log.Logger;

public class MotionDetectionScheduleFragment extends Fragment {

    // Data and state
    public boolean valid = false;

    public ScheduleManager schedules = null;
    public ScheduleGroup profile = null;
    /**
     * The entry being edited: either an element of profile.entries or a fresh ScheduleEntry made
     * in onCreate. Every listener below writes to it directly, so edits take effect with no
     * separate save step here.
     */
    public ScheduleEntry  entry = null;
    /**
     * Both hour adapters use the same hours array, and both minute adapters use the same two-item
     * minutes array, whose positions map to 0 and 30 minutes.
     */
    public ArrayAdapter<String> startHourAdapter;
    public ArrayAdapter<String> startMinuteAdapter;
    public ArrayAdapter<String> endHourAdapter;
    public ArrayAdapter<String> endMinuteAdapter;

    // User Interface
    public Spinner  startHourSpinner;
    public Spinner  startMinuteSpinner;
    /**
     * In 24-hour mode both switches are removed from the layout and these fields become null, so
     * every reader checks them for null first.
     */
    public Switch   startAmPmSwitch;
    public TextView startColonLabel;

    public Spinner  endHourSpinner;
    public Spinner  endMinuteSpinner;
    public Switch   endAmPmSwitch;
    public TextView endColonLabel;
    public TextView startToEndLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(requireActivity(),"MotionDetectionScheduleFragment", "onCreate");
        Bundle args = this.getArguments();
        // A retained instance keeps this fragment and its entry across activity recreation, so the
        // lookup below is not repeated on rotation.
        setRetainInstance(true);

        // Get the camera model.
        this.valid = true;
        SessionManager sessionModel = SessionManager.instance;
        if(sessionModel == null) {
            Logger.log(requireActivity(),"MotionDetectionScheduleFragment", "Null model");
            this.valid = false;
        }
        else {
            this.schedules= sessionModel.eventManager;
            if(this.schedules == null) {
                Logger.log(requireActivity(),"MotionDetectionScheduleFragment", "Null camera model");
                this.valid = false;
            }
            else {
                // The group is looked up by its hash string through findGroupByHash, the same
                // value the profile screen passes as the hash extra.
                String hash = args.getString(getResources().getString(StringResources.key_schedule_hash));
                this.profile = schedules.findGroupByHash(hash);
                if(this.profile == null) {
                    Logger.log(requireActivity(),"MotionDetectionScheduleFragment", "Bad schedule hash: " + hash);
                    this.valid = false;
                }
                // getInt yields 0 when the key is missing. An index of -1, as addScheduleEntry in
                // the profile screen sends for a new entry, or any index outside the group's
                // entries leaves entry null, and the next line then makes a fresh entry that is
                // not yet part of the group.
                int index = args.getInt(getResources().getString(StringResources.key_schedule_index));
                if(index >= 0 && this.profile != null && index < this.profile.entries.size()) {
                    this.entry = this.profile.entries.get(index);
                }
                if(this.entry == null) this.entry = new ScheduleEntry();
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        Logger.log(requireActivity(),"MotionDetectionScheduleFragment", "onCreateView");

        // Check that we are in valid condition
        if(!this.valid) return null;
        // Without owner access no view is returned, so nothing on this screen can be edited.
        if(!SessionManager.instance.user.getUser().hasUserAccess(UserAccessLevel.OWNER)) return null;

        // Inflate the layout.
        View view = inflater.inflate(LayoutIds.activity_schedule_entry, container, false);

        // Find out if we should use 24-hour time.
        boolean is24Hour = "1".equals(requireActivity().getResources().getString(StringResources.IS_24H_TIME));

        // Get references to interface controls
        CheckBox   allDayCheckBox     = (CheckBox)   view.findViewById(ViewIds.all_day_checkbox);
        Button     sundayToggleButton = (Button)     view.findViewById(ViewIds.effective_day_sunday_toggle_button);
        Button     mondayToggleButton = (Button)     view.findViewById(ViewIds.effective_day_monday_toggle_button);
        Button     tuesdayToggleButton= (Button)     view.findViewById(ViewIds.effective_day_tuesday_toggle_button);
        Button     wednesdayToggleButton= (Button)   view.findViewById(ViewIds.effective_day_wednesday_toggle_button);
        Button     thursdayToggleButton= (Button)    view.findViewById(ViewIds.effective_day_thursday_toggle_button);
        Button     fridayToggleButton= (Button)      view.findViewById(ViewIds.effective_day_friday_toggle_button);
        Button     saturdayToggleButton= (Button)    view.findViewById(ViewIds.effective_day_saturday_toggle_button);

        // Set tags for day toggle buttons
        sundayToggleButton.setTag(0);
        // Tags run from Sunday 0 to Saturday 6, matching the indices of the getDays() array used
        // below, and DayToggleListener passes the tag to toggleDay.
        mondayToggleButton.setTag(1);
        tuesdayToggleButton.setTag(2);
        wednesdayToggleButton.setTag(3);
        thursdayToggleButton.setTag(4);
        fridayToggleButton.setTag(5);
        saturdayToggleButton.setTag(6);

        // Set the listeners.
        allDayCheckBox.setOnClickListener(new CheckBoxListener());
        DayToggleListener toggleListener = new DayToggleListener();
        mondayToggleButton.setOnClickListener(toggleListener);
        tuesdayToggleButton.setOnClickListener(toggleListener);
        wednesdayToggleButton.setOnClickListener(toggleListener);
        thursdayToggleButton.setOnClickListener(toggleListener);
        fridayToggleButton.setOnClickListener(toggleListener);
        saturdayToggleButton.setOnClickListener(toggleListener);
        sundayToggleButton.setOnClickListener(toggleListener);

        // Set the initial switch values
        allDayCheckBox.setChecked(this.entry.allDay);
        // getDays() must return at least seven elements, because indices 0 to 6 are read here
        // without a check.
        boolean[] days = this.entry.getDays();
        sundayToggleButton.setSelected(days[0]);
        mondayToggleButton.setSelected(days[1]);
        tuesdayToggleButton.setSelected(days[2]);
        wednesdayToggleButton.setSelected(days[3]);
        thursdayToggleButton.setSelected(days[4]);
        fridayToggleButton.setSelected(days[5]);
        saturdayToggleButton.setSelected(days[6]);

        // Set the adapter values
        String[] hours   = this.getResources().getStringArray(is24Hour ? ArrayIds.schedule_entry_hours_24 : ArrayIds.schedule_entry_hours);
        // Only two minute choices exist, so any stored minute other than 30 is shown as the first
        // item.
        String[] minutes = this.getResources().getStringArray(ArrayIds.schedule_entry_minutes);

        this.startHourSpinner   = (Spinner) view.findViewById(ViewIds.time_start_at_hour_spinner);
        startHourAdapter =  new ArrayAdapter<String>(requireActivity(), LayoutIds.spinner_item, hours);
        startHourAdapter.setDropDownViewResource(LayoutIds.spinner_dropdown_item);
        this.startHourSpinner.setAdapter(this.startHourAdapter);
        // In 12-hour mode the hour maps to its position modulo 12. For example, 15 selects
        // position 3 and the AM/PM switch below supplies the afternoon half; 0 and 12 both select
        // position 0 and differ only by the switch.
        this.startHourSpinner.setSelection(is24Hour ? this.entry.startHour : this.entry.startHour % 12);

        // The listener is attached in a posted runnable, so only selections made after the
        // runnable runs reach entry. The selection set just above is therefore not written back as
        // an edit.
        this.startHourSpinner.post(new Runnable() {
            public void run() {
                startHourSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(ViewIds.time_start_at_hour_spinner));
            }
        });

        startMinuteSpinner = (Spinner) view.findViewById(ViewIds.time_start_at_minute_spinner);
        this.startMinuteAdapter = new ArrayAdapter<String>(requireActivity(), LayoutIds.spinner_item, minutes);
        startMinuteAdapter.setDropDownViewResource(LayoutIds.spinner_dropdown_item);
        this.startMinuteSpinner.setAdapter(this.startMinuteAdapter);
        // A stored 30 selects position 1; any other value selects position 0.
        this.startMinuteSpinner.setSelection(this.entry.startMinute == 30 ? 1 : 0);

        this.startHourSpinner.post(new Runnable() {
            public void run() {
                startMinuteSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(ViewIds.time_start_at_minute_spinner));
            }
        });

        endHourSpinner   = (Spinner) view.findViewById(ViewIds.time_end_at_hour_spinner);
        endHourAdapter =  new ArrayAdapter<String>(requireActivity(), LayoutIds.spinner_item, hours);
        endHourAdapter.setDropDownViewResource(LayoutIds.spinner_dropdown_item);
        this.endHourSpinner.setAdapter(this.endHourAdapter);
        this.endHourSpinner.setSelection(is24Hour ? this.entry.endHour : this.entry.endHour % 12);

        this.endHourSpinner.post(new Runnable() {
            public void run() {
                endHourSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(ViewIds.time_end_at_hour_spinner));
            }
        });

        endMinuteSpinner = (Spinner) view.findViewById(ViewIds.time_end_at_minute_spinner);
        this.endMinuteAdapter = new ArrayAdapter<String>(requireActivity(), LayoutIds.spinner_item, minutes);
        endMinuteAdapter.setDropDownViewResource(LayoutIds.spinner_dropdown_item);
        this.endMinuteSpinner .setAdapter(this.endMinuteAdapter);
        this.endMinuteSpinner .setSelection(this.entry.endMinute == 30 ? 1 : 0);

        // The same deferral is used for the end minute, so its initial selection is not reported
        // either.
        this.endMinuteSpinner.post(new Runnable() {
            public void run() {
                endMinuteSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(ViewIds.time_end_at_minute_spinner));
            }
        });

        // If we are already in 24-hour time then remove the AM/PM switches.
        this.startAmPmSwitch = (Switch) view.findViewById(ViewIds.time_start_at_ampm_switch);
        this.endAmPmSwitch   = (Switch) view.findViewById(ViewIds.time_end_at_ampm_switch);
        // The switches are removed in a posted runnable and only then nulled. In this branch they
        // never get a checked state or a listener, so only the hour spinners set hours in 24-hour
        // mode.
        if(is24Hour) {
            new Handler().post(new Runnable() {
                public void run() {
                    ViewGroup startParent = (ViewGroup) startAmPmSwitch.getParent();
                    startParent.removeView(startAmPmSwitch);
                    ViewGroup endParent = (ViewGroup) endAmPmSwitch.getParent();
                    endParent.removeView(endAmPmSwitch);
                    startAmPmSwitch = null;
                    endAmPmSwitch = null;
                }
            });
        }
        else {
            // The switch is on for PM: a start hour of 12 to 23 checks it and 0 to 11 leaves it
            // off.
            this.startAmPmSwitch.setChecked(this.entry.startHour > 11);
            this.startAmPmSwitch.setOnCheckedChangeListener(new AmPmSwitchListener(ViewIds.time_start_at_ampm_switch));
            this.endAmPmSwitch.setChecked(this.entry.endHour > 11);
            this.endAmPmSwitch.setOnCheckedChangeListener(new AmPmSwitchListener(ViewIds.time_end_at_ampm_switch));
        }

        // Get references to the labels
        this.startColonLabel  = (TextView)view.findViewById(ViewIds.time_start_at_colon_label);
        this.endColonLabel  = (TextView)view.findViewById(ViewIds.time_end_at_colon_label);
        this.startToEndLabel  = (TextView)view.findViewById(ViewIds.start_to_end_label);

        // Enable or disable the entry controls
        setControlsEnabled(!this.entry.allDay); // disable controls if motion is all day

        // Set the title of the add schedule entry screen
        requireActivity().setTitle(StringUtils.newBuilder(" ").append
                (this.getResources().getString (StringResources.schedule_entry_title)).toString());

        // Return the view
        return view;
    }

    /**
     * Dims disabled controls to half opacity and restores full opacity when enabled. The colon and
     * "to" labels only fade, since they take no input. Must run after onCreateView has assigned
     * every spinner and label field.
     */
    public final void setControlsEnabled(boolean enabled) {

        // We enable, or fade out, and disable the spinners on and off
        float alpha = enabled ? 1.0f : 0.5f;

        // Enable or disable the start hour and minute spinners.
        startHourSpinner.setEnabled(enabled);
        startHourSpinner.setAlpha(alpha);

        startMinuteSpinner.setEnabled(enabled);
        startMinuteSpinner.setAlpha(alpha);

        // Enable or disable the start AM/PM switch.
        if(this.startAmPmSwitch != null) {
            // This field is null in 24-hour mode once the removal runnable has run.
            this.startAmPmSwitch.setEnabled(enabled);
            this.startAmPmSwitch.setAlpha(alpha);
        }

        // Enable or disable the end hour and minute spinners.
        endHourSpinner.setEnabled(enabled);
        endHourSpinner.setAlpha(alpha);

        endMinuteSpinner.setEnabled(enabled);
        endMinuteSpinner.setAlpha(alpha);

        // Enable or disable the end AM/PM switch.
        if(this.endAmPmSwitch != null) {
            this.endAmPmSwitch.setEnabled(enabled);
            this.endAmPmSwitch.setAlpha(alpha);
        }

        // Fade the labels in and out.
        this.startColonLabel.setAlpha(alpha);
        // The labels are faded but never disabled, because they take no input.
        this.endColonLabel.setAlpha(alpha);
        this.startToEndLabel.setAlpha(alpha);
    }

    /**
     * Copies the checkbox state into entry.allDay and dims the time controls while it is checked.
     * The stored times are kept unchanged, so unchecking restores them as they were.
     */
    public class CheckBoxListener implements View.OnClickListener {

        public void onClick(View v) {
            CheckBox allDay = (CheckBox)v;
            entry.allDay = (allDay).isChecked();
            setControlsEnabled(!allDay.isChecked());
        }
    }

    /**
     * Reads the weekday index from the button's tag, flips that day in the entry, and uses the
     * state returned by toggleDay as the button's selected look, so the button follows the entry.
     */
    public class DayToggleListener implements View.OnClickListener {

        public void onClick(View v) {
            Button toggle = (Button)v;
            Integer day = (Integer) toggle.getTag();
            toggle.setSelected(entry.toggleDay(day));
        }
    }

    /**
     * Shifts the stored hour by 12 when the user flips AM/PM, while the hour spinner keeps its
     * position. For example, a start hour of 3 becomes 15 when the switch turns on, and 15 becomes
     * 3 when it turns off. An hour already in the matching half is stored unchanged.
     */
    public class AmPmSwitchListener implements CompoundButton.OnCheckedChangeListener {

        public int viewId = -1;

        public AmPmSwitchListener(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // viewId selects which entry hour to change; any other id leaves the entry untouched.
            if(this.viewId == ViewIds.time_start_at_ampm_switch) {
                Integer hour = entry.startHour;
                if(isChecked && hour<12) hour = hour + 12;
                else if(!isChecked && hour>11) hour = hour -12;
                entry.setStartHour(hour);
            }
            else if(this.viewId == ViewIds.time_end_at_ampm_switch) {
                Integer hour = entry.endHour;
                if(isChecked && hour<12) hour = hour + 12;
                else if(!isChecked && hour>11) hour = hour -12;
                entry.setEndHour(hour);
            }

        }
    }

    /**
     * Turns a spinner position into the entry's hour or minute. viewId records which of the four
     * spinners this instance was attached to.
     */
    public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

        public int viewId = -1;

        public SpinnerSelectionListener(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The hour position is 0 to 23 from the 24-hour list, or 0 to 11 from the 12-hour
            // list.
            if(this.viewId == ViewIds.time_start_at_hour_spinner) {
                Integer hour = new Integer(position);
                // In 12-hour mode the checked switch adds 12; for example, position 3 with PM on
                // stores 15. In 24-hour mode the switch is null after removal, and the position is
                // stored as it is.
                if(startAmPmSwitch != null && startAmPmSwitch.isChecked()) hour = hour + 12;
                entry.setStartHour(hour);
            }
            else if(this.viewId == ViewIds.time_start_at_minute_spinner) {
                // Position 1 stores 30 minutes; position 0 stores 0.
                Integer minute = new Integer(position == 1 ? 30 : 0);
                entry.setStartMinute(minute);
            }
            else if(this.viewId == ViewIds.time_end_at_hour_spinner) {
                Integer hour = new Integer(position);
                if(endAmPmSwitch != null && endAmPmSwitch.isChecked()) hour = hour + 12;
                entry.setEndHour(hour);
            }
            else if(this.viewId == ViewIds.time_end_at_minute_spinner) {
                Integer minute = new Integer(position == 1 ? 30 : 0);
                entry.setEndMinute(minute);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}

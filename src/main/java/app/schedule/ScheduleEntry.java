/*
 * Holds one weekly schedule rule: the days it applies to and either all day or a start and end
 * time. Index 0 of days is Sunday through 6 for Saturday, as toJson maps them. The time setters
 * accept only whole hours 0 to 23 and minutes 0 or 30, and silently keep the old value otherwise.
 * getDaysDescription and getTimeRangeText build display text from resources, and toJson serializes
 * the entry with field names taken from resources.
 */
package app.schedule;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import app.ids.ArrayIds;
import app.ids.StringResources;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScheduleEntry {
	/**
	 * toJson uses its own hash parameter, not this field.
	 */
	public String hash = null;
	public boolean changed;
	
	public boolean allDay = false;
	// [ zero-based day of week ]
	public boolean[] days = new boolean[]{
		false, false, false, false, false, false, false
	}; 
	public Integer startHour = 0;
	public Integer startMinute = 0;
	public Integer endHour = 0;
	public Integer endMinute = 0;
	
	public ScheduleEntry() {
	}

	public void setHash (String hash) {
		this.hash = hash;
	}
	
	public void setAllDay (boolean flag) {
		this.allDay = flag;
	}
	
	public String getDaysDescription (Context context) {
		String[] daysOfWeek = context.getResources().getStringArray(ArrayIds.schedule_day_of_week);
		String daysDescription = "";
		
		// Joins the names of the set days with commas; with days[1] and days[3] set this gives the
		// array's entries 1 and 3, like "Mon, Wed". The resource array needs at least seven items.
		for (int i = 0; i < this.days.length; i++) {
			if (this.days[i]) {
				if (!daysDescription.equals("")) {
					daysDescription = daysDescription + ", ";
				}
				daysDescription = new StringBuilder(daysDescription).append(daysOfWeek[i]).toString();
			}
		}
		
		// When no day is set, a fixed resource text is shown instead of an empty string.
		if (daysDescription.equals("")) {
			return context.getResources().getString(StringResources.schedule_no_day_set);
		} else {
			return daysDescription;
		}
	}
	
	public boolean[] getDays () {
		// Returns a copy, so changes by callers do not reach this entry; toggleDay is the way to
		// change a day.
		boolean[] daysCopy = new boolean[] {
				false, false, false, false, false, false, false
		};
				
		for (int i = 0; i < this.days.length; i++) {
			daysCopy[i] = this.days[i];
		}
		
		return daysCopy;
	}
	
	public boolean toggleDay (Integer dayIndex) {
		boolean enabled = false;
		
		// An out-of-range index changes nothing and returns false, the same result as turning a
		// day off.
		if (dayIndex >= 0 && dayIndex < this.days.length) {
			this.days[dayIndex] = !this.days[dayIndex];
			enabled = this.days[dayIndex];
		}
		
		return enabled;
	}
	
	public void setStartHour (Integer hour) {
		// 00-23 (24 hour time)
		if (hour >= 0 && hour <= 23) {
			this.startHour = hour;
		}
	}

	public void setStartMinute (Integer minute) {
		// 00 or 30
		if (minute == 0 || minute == 30) {
			// Any other minute, such as 15, is ignored and the previous value stays.
			this.startMinute = minute;
		}
	}

	public void setEndHour (Integer hour) {
		// 00-23 (24 hour time)
		if (hour >= 0 && hour <= 23) {
			this.endHour = hour;
		}
	}

	public void setEndMinute (Integer minute) {
		// 00 or 30
		if (minute == 0 || minute == 30) {
			this.endMinute = minute;
		}
	}

	public String getTimeRangeText (Context context) {
		if (this.allDay) {
			return context.getResources().getString(StringResources.schedule_all_day);
		} else {
			String timeRangeDescription = "";
			boolean nextDay = false;
			
			// The end counts as the next day when it is not after the start. For 22:00 to 06:00,
			// 22 > 6 sets nextDay. Equal times such as 08:30 to 08:30 also set it, meaning a full
			// 24 hours.
			if ((this.startHour > this.endHour) ||
					(this.startHour.equals(this.endHour) && this.startMinute.intValue() >= this.endMinute.intValue())) {
				nextDay = true;
			}
			
			try {
				// The time is parsed back into a Date only so it can be reformatted with the
				// resource TIME_FORMAT pattern, which decides 12- or 24-hour display.
				SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
				Date startDate = dateFormat.parse(
						String.format(Locale.getDefault(), "%1$02d:%2$02d", 
								this.startHour, this.startMinute));
				Date endDate = dateFormat.parse(
						String.format(Locale.getDefault(), "%1$02d:%2$02d", 
								this.endHour, this.endMinute));
				
				SimpleDateFormat displayFormat = 
						new SimpleDateFormat(
								context.getResources().getString(StringResources.TIME_FORMAT), 
								Locale.getDefault());
				
				timeRangeDescription = displayFormat.format(startDate) + " " +
						context.getResources().getString(StringResources.schedule_time_divider) +
						" " + displayFormat.format(endDate) + (nextDay ? (" " + context.getResources().getString(StringResources.schedule_next_day)) : "");
			} catch (Exception ex) {
				// If parsing or formatting fails, plain zero-padded HH:mm text is used, with the
				// same divider and next-day suffix.
				timeRangeDescription = String.format(Locale.getDefault(), "%1$02d", this.startHour) + ":" +  
						String.format(Locale.getDefault(), "%1$02d", this.startMinute) + " " +
						context.getResources().getString(StringResources.schedule_time_divider) +
						" " + String.format(Locale.getDefault(), "%1$02d", this.endHour) + ":" +
						String.format(Locale.getDefault(), "%1$02d", this.endMinute) + (nextDay ? (" " + context.getResources().getString(StringResources.schedule_next_day)) : "");
			}
			
			return timeRangeDescription;
		}
	}
	
	public String toJson (Context context, String hash) {
		Resources resources = context.getResources();
		JSONObject dataJson = new JSONObject();
	
		try {
			// The hash field is written only for a non-empty hash argument.
			if (null != hash && hash.length() > 0) {
				dataJson.put(resources.getString(StringResources.json_field_schedule_hash), hash);
			}
			
			dataJson.put(
					resources.getString(StringResources.json_field_schedule_entry_all_day), 
					this.allDay);
			dataJson.put(
					resources.getString(StringResources.json_field_schedule_entry_sun), 
					this.days[0]);
			dataJson.put(
					resources.getString(StringResources.json_field_schedule_entry_mon), 
					this.days[1]);
			dataJson.put(
					resources.getString(StringResources.json_field_schedule_entry_tue), 
					this.days[2]);
			dataJson.put(
					resources.getString(StringResources.json_field_schedule_entry_wed), 
					this.days[3]);
			dataJson.put(
					resources.getString(StringResources.json_field_schedule_entry_thu), 
					this.days[4]);
			dataJson.put(
					resources.getString(StringResources.json_field_schedule_entry_fri), 
					this.days[5]);
			dataJson.put(
					resources.getString(StringResources.json_field_schedule_entry_sat), 
					this.days[6]);

			// All-day entries carry no times in the JSON.
			if (!this.allDay) {
				dataJson.put(
						resources.getString(StringResources.json_field_schedule_entry_start_hour), 
						this.startHour);
				dataJson.put(
						resources.getString(StringResources.json_field_schedule_entry_start_minute), 
						this.startMinute);
				dataJson.put(
						resources.getString(StringResources.json_field_schedule_entry_end_hour), 
						this.endHour);
				dataJson.put(
						resources.getString(StringResources.json_field_schedule_entry_end_minute), 
						this.endMinute);
			}
		
			Log.i("ScheduleEntry", dataJson.toString());
			
		} catch (Resources.NotFoundException ex) {
			Log.i("ScheduleEntry", ex.toString());
			// A missing resource or a JSON error yields null, so callers must handle a null
			// result.
			return null;
		} catch (JSONException ex) {
			Log.i("ScheduleEntry", ex.toString());
			return null;
		}

		return dataJson.toString();
	}
	
}

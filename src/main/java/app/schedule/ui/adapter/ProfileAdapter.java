/*
 * Binds schedule groups to rows, each with a name, a checkbox and a sub-list giving the days and
 * time range of every entry, and keeps one selected group across rows. The selection lives both in
 * the selected field and in each group's selected flag. A checkbox click updates both, redraws
 * every row and reports to the listener, which must be a SchedulesFragment. getSelected drops a
 * selection that has left the list.
 */
package app.schedule.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.schedule.ScheduleEntry;
import app.schedule.ScheduleGroup;
import app.schedule.ScheduleGroupList;
import app.schedule.ui.SchedulesFragment;

public class ProfileAdapter extends ArrayAdapter<ScheduleGroup> {

	public Context context = null;
	/**
	 * The same list object is given to ArrayAdapter, so edits to it show after
	 * notifyDataSetChanged.
	 */
	public ScheduleGroupList profiles = new ScheduleGroupList();
	public ScheduleGroup selected = null;
	public ProfileSelectionListener listener = null;
	
    public ProfileAdapter(Context context, int layoutResourceId, ScheduleGroupList data, ProfileSelectionListener l) {
       super(context, layoutResourceId, data);
       this.context = context;
       this.profiles = data;
       this.listener = l;
       
       // The first group with its flag set becomes the selection; any later flagged groups keep
       // their flag but are not tracked here.
       for(ScheduleGroup profile : data)
       {
    	   if(profile.selected)
    	   {
    		   selected = profile;
    		   break;
    	   }
       }
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ProfileViewHolder holder = null;
        
        final ScheduleGroup profile = profiles.get(position);
        
        // Fetched on every call, not just for new rows, because the entry sub-rows below are
        // inflated with it.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if(row == null)
        {
            row = inflater.inflate(LayoutIds.profile_list_item, null);
            
            holder = new ProfileViewHolder();
            holder.name = (TextView)row.findViewById(ViewIds.profileName);
            holder.select = (CheckBox)row.findViewById(ViewIds.profileSelect);
            holder.scheduleLayout = (LinearLayout)row.findViewById(ViewIds.profileScheduleLayout);
            
            // Made once per row view; it reads the group from the checkbox tag, which is reset on
            // each bind, so a recycled row acts on the group it now shows.
            holder.select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cb =  (CheckBox)v; 
					ScheduleGroup scheduleGroup = (ScheduleGroup)cb.getTag();
					
					// Example: A is selected and the user checks B. A's flag is cleared, B's is
					// set and selected becomes B, and the redraw shows A unchecked. Unchecking B
					// clears both its flag and the field.
					if(cb.isChecked())
					{
						if(selected != null)
						{
							selected.selected = false;
						}
						scheduleGroup.selected = true;
						selected = scheduleGroup;
					}
					else
					{
						scheduleGroup.selected = false;
						selected = null;
					}
					notifyDataSetChanged();
					
					if(listener != null)
					{
						((SchedulesFragment)listener).reportSelection();
					}
				}
			});
            
            row.setTag(holder);
        }
        else
        {
            holder = (ProfileViewHolder)row.getTag();
        }
        
        // The row label shows the group's name, while clicks open the profile by its hash.
        holder.name.setText(profile.name);
        holder.select.setTag(profile);
        holder.select.setChecked(profile.selected);
        
        // Recycled rows still hold their old sub-rows, so they are cleared first; each entry then
        // adds two views, days then time range, so three entries give six.
        holder.scheduleLayout.removeAllViews();
        if(profile.entries.size() > 0)
        {
	        for(ScheduleEntry entry : profile.entries)
	        {
	        	TextView tv = (TextView)inflater.inflate(LayoutIds.view_table_row_text, parent, false);
	        	tv.setText(entry.getDaysDescription(context));
	        	holder.scheduleLayout.addView(tv);
	        	
	        	tv = (TextView)inflater.inflate(LayoutIds.view_table_row_text, parent, false);
	        	tv.setText(entry.getTimeRangeText(context));
	        	holder.scheduleLayout.addView(tv);
	        }
        }
        else
        {
        	// Padding is in pixels, 16 on the left only.
        	TextView empty = new TextView(context);
        	empty.setPadding(16, 0, 0, 0);
        	empty.setText(context.getResources().getString(StringResources.schedule_no_schedule_entries));
        	holder.scheduleLayout.addView(empty);
        }
	        
        return row;
    }
    
    public ScheduleGroup getSelected()
    {
    	// contains relies on the group's equals; a selection no longer found is cleared and null
    	// is returned.
    	if(selected != null && profiles.contains(selected)==false)
    	{
    		selected = null;
    	}
    	
    	return selected;
    }
    
    public ScheduleGroup getProfile (int position)
    {
    	ScheduleGroup result = null;
    	// Negative or too large positions give null.
    	if(position >= 0 && position < profiles.size())
    		result = profiles.get(position);
    	return result;
    }
    
    /**
     * Has no methods; the click handler casts it to SchedulesFragment.
     */
    public static interface ProfileSelectionListener
    {
    }
    
    public class ProfileViewHolder
    {
        public TextView name = null;
        public CheckBox select = null;
        public LinearLayout scheduleLayout = null;
    }
}

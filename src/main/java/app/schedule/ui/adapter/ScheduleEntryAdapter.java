/*
 * Binds schedule entries to rows showing a days description, a time range and a checkbox, with at
 * most one entry selected by click. Each entry's changed flag serves as its selection mark. A
 * click updates that flag and the selected field, redraws the rows and asks the listener, which
 * must be a ScheduleProfileFragment, to update its save button. The entry delete listener reads
 * the selection through getSelected.
 */
package app.schedule.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.schedule.ScheduleEntry;
import app.schedule.ScheduleEntryList;
import app.schedule.ui.ScheduleProfileFragment;

public class ScheduleEntryAdapter extends ArrayAdapter<ScheduleEntry> {

	public Context context = null;
	public ScheduleEntryList entries = new ScheduleEntryList();
	public ScheduleEntry selected = null;
	public SelectionListener listener = null;
	
    public ScheduleEntryAdapter(Context context, int layoutResourceId, ScheduleEntryList data, SelectionListener l) {
       super(context, layoutResourceId, data);
       this.context = context;
       // The same list object is given to ArrayAdapter, so removals from it show after
       // notifyDataSetChanged.
       this.entries = data;
       this.listener = l;
       
       // There is no break, so the last flagged entry wins: flags on entries 0 and 2 select entry
       // 2.
       for(ScheduleEntry entry : data)
       {
    	   if(entry.changed)
    	   {
    		   selected = entry;
    	   }
       }
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        EntryViewHolder holder = null;
        
        final ScheduleEntry entry = entries.get(position);
        
        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(LayoutIds.schedule_list_item, null);
            
            holder = new EntryViewHolder();
            holder.days = (TextView)row.findViewById(ViewIds.scheduleDays);
            holder.time = (TextView)row.findViewById(ViewIds.scheduleTime);
            holder.select = (CheckBox)row.findViewById(ViewIds.scheduleSelect);

            // Made once per row view and reads the entry from the checkbox tag set at each bind,
            // so recycled rows act on their current entry.
            holder.select.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					CheckBox cb =  (CheckBox)v; 
					ScheduleEntry scheduleEntry = (ScheduleEntry)cb.getTag();
					
					// Checking clears the previous entry's flag first, so only one flag stays set
					// through clicks.
					if(cb.isChecked())
					{
						if(selected != null)
						{
							selected.changed = false;
						}
						scheduleEntry.changed = true;
						selected = scheduleEntry;
					}
					else
					{
						scheduleEntry.changed = false;
						selected = null;
					}
					notifyDataSetChanged();
					
					if(listener != null)
					{
						((ScheduleProfileFragment)listener).updateSaveButton();
					}
				}
			});
            
            row.setTag(holder);
        }
        else
        {
            holder = (EntryViewHolder)row.getTag();
        }
        
        holder.days.setText(entry.getDaysDescription(context));
        holder.time.setText(entry.getTimeRangeText(context));
        
        holder.select.setTag(entry);
        holder.select.setChecked(entry.changed);       
        return row;
    }
    
    public ScheduleEntry getSelected()
    {
    	// Also accepts a null list; contains relies on the entry's equals, and a selection no
    	// longer found is cleared.
    	if((selected != null) 
    			&& (entries != null)
    			&& (entries.contains(selected) == false)	)
    	{
    		selected = null;
    	}
    	
    	return selected;
    }
    
    public ScheduleEntry getEntry (int position)
    {
    	ScheduleEntry result = null;
    	// Negative or too large positions give null.
    	if(position >= 0 && position < entries.size())
    		result = entries.get(position);
    	return result;
    }
    
    /**
     * Has no methods; the click handler casts it to ScheduleProfileFragment.
     */
    public static interface SelectionListener
    {

    }
    
    public class EntryViewHolder
    {
        public TextView days = null;
        public TextView time = null;
        public CheckBox select = null;
    }
}

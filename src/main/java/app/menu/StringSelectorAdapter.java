/*
 * Backs a list of selectable strings: getView draws each row with a label, a check icon and
 * indentation, while the select, toggle and set methods change checkedPositions and call
 * notifyDataSetChanged so the rows redraw. In single-select mode every change first clears the
 * map, so at most one position stays checked; in multi-select mode checks add up. Positions in
 * indentedPositions are drawn as headers without a check, and rows after one of them get left
 * padding. When the static labelMap on StringSelectorActivity has an entry for a stored string,
 * that entry is shown as the row's label.
 */
package app.menu;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ids.BoolIds;
import app.ids.ColorRes;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.ref.AppUtils;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StringSelectorAdapter
  extends ArrayAdapter<String>
{
  /**
   * When false, selectPosition, togglePosition and setCheckedPositions clear earlier checks before
   * marking a new one.
   */
  public boolean multiSelect;
  /**
   * Read in getView: if nothing is checked when row 0 is drawn, position 0 is marked checked on
   * the spot.
   */
  public boolean selectFirstByDefault;
  /**
   * Header positions; getView hides their check icon and pads every row whose position is greater
   * than some listed position.
   */
  public ArrayList<Integer> indentedPositions;
  /**
   * Only true entries are stored, and toggling off deletes the key, so a missing key reads as
   * false and getView treats it as unchecked.
   */
  public SparseBooleanArray checkedPositions;
  
  public StringSelectorAdapter(Context context, List<String> objects, boolean multiSelect, boolean selectFirstByDefault)
  {
    // getView below inflates its own row layout, so this resource is not used for the rows it
    // draws.
    super(context, LayoutIds.basic_text_check_list_item, objects);
    
    this.multiSelect = false;
    this.selectFirstByDefault = false;
    this.indentedPositions = new ArrayList();
    this.checkedPositions = new SparseBooleanArray();
    
    this.multiSelect = multiSelect;
    this.selectFirstByDefault = selectFirstByDefault;
  }
  
  public void clearSelection()
  {
    this.checkedPositions.clear();
    notifyDataSetChanged();
  }
  
  public void setIndentedPositions(ArrayList<Integer> indentedPositions)
  {
    // A null list is replaced by an empty one so getView can call contains and iterate without
    // checks; no redraw is requested here, so the change shows on the next one.
    this.indentedPositions = (indentedPositions == null ? new ArrayList() : indentedPositions);
  }
  
  public void setCheckedPositions(List<Integer> checkedPos)
  {
    // Null or empty input leaves the selection unchanged and requests no redraw.
    if ((checkedPos != null) && (checkedPos.size() > 0))
    {
      if (!this.multiSelect)
      {
        // Single-select keeps only the first requested position, as given: [3, 5] checks only 3.
        this.checkedPositions.clear();
        this.checkedPositions.put(((Integer)checkedPos.get(0)).intValue(), true);
      }
      else
      {
        // Multi-select adds to the existing checks without clearing them; values below zero or
        // above getCount() are skipped.
        int max = getCount();
        for (Integer checkedPosition : checkedPos) {
          if ((checkedPosition.intValue() >= 0) && (checkedPosition.intValue() <= max)) {
            this.checkedPositions.put(checkedPosition.intValue(), true);
          }
        }
      }
      notifyDataSetChanged();
    }
  }
  
  public boolean isIndented(int position)
  {
    // False when the list is null or does not contain the position.
    return (this.indentedPositions != null) && (this.indentedPositions.contains(Integer.valueOf(position)));
  }
  
  public void selectPosition(int position)
  {
    // An out-of-range position changes nothing and requests no redraw.
    if ((position >= 0) && (position <= getCount()))
    {
      if (!this.multiSelect) {
        this.checkedPositions.clear();
      }
      this.checkedPositions.put(position, true);
      notifyDataSetChanged();
    }
  }
  
  public Boolean togglePosition(int position)
  {
    if ((position >= 0) && (position <= getCount()))
    {
      // Clearing before the lookup below means the lookup in single-select mode always reads
      // false, so a toggle there always ends checked: with 2 checked, toggling 2 clears it and
      // then puts it back.
      if (!this.multiSelect) {
        this.checkedPositions.clear();
      }
      if (this.checkedPositions.get(position)) {
        this.checkedPositions.delete(position);
      } else {
        this.checkedPositions.put(position, true);
      }
      notifyDataSetChanged();
      // Returns the new checked state, or null when the position was out of range.
      return Boolean.valueOf(this.checkedPositions.get(position));
    }
    return null;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder viewHolder;
    // Rows are recycled: a view is inflated and its two child views cached in a ViewHolder tag
    // only once, and later calls reuse the tag, so each branch below must reset the padding, color
    // and visibility an earlier row may have set.
    if (convertView == null)
    {
      LayoutInflater inflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
      
      convertView = inflater.inflate(LayoutIds.string_selector_list_item, parent, false);
      
      viewHolder = new ViewHolder();
      viewHolder.checkIcon = ((IconTextView)convertView.findViewById(ViewIds.string_selector_check));
      viewHolder.textView = ((TextView)convertView.findViewById(ViewIds.string_selector_text_view));
      
      convertView.setTag(viewHolder);
    }
    else
    {
      viewHolder = (ViewHolder)convertView.getTag();
    }
    String stringItem = (String)getItem(position);
    
    String labelText = stringItem;
    // A stored string with an entry in the map is shown by that entry; otherwise the string itself
    // is the label.
    if ((StringSelectorActivity.labelMap != null) && (StringSelectorActivity.labelMap.containsKey(stringItem))) {
      labelText = (String)StringSelectorActivity.labelMap.get(stringItem);
    }
    viewHolder.textView.setText(labelText);
    // Marking position 0 here, before the checked lookup further down, lets the default selection
    // show in this same pass when row 0 is not a header; it then stays in checkedPositions like
    // any other check.
    if ((this.checkedPositions.size() == 0) && (position == 0) && (this.selectFirstByDefault)) {
      this.checkedPositions.put(0, true);
    }
    if (this.indentedPositions.contains(Integer.valueOf(position)))
    {
      // 8 is View.GONE: header rows never show a check, even if their position is checked.
      viewHolder.checkIcon.setVisibility(8);
      viewHolder.textView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.main_app_table_view_cell_title_text_color));
      
      viewHolder.textView.setPadding(0, 0, 0, 0);
    }
    else
    {
      // Items placed after an indented position are shifted right
      boolean isSubItem = false;
      // With headers at 2 and 5, rows 3 and 7 both find 2 and get padding, while rows 0 and 1 find
      // none and stay flush.
      for (Iterator<Integer> iterator = this.indentedPositions.iterator(); iterator.hasNext();)
      {
        int indentedPosition = ((Integer)iterator.next()).intValue();
        if (indentedPosition < position)
        {
          isSubItem = true;
          break;
        }
      }
      if (isSubItem)
      {
        // 15dp is converted to pixels for the current display and rounded down.
        viewHolder.textView.setPadding((int)Math.floor(AppUtils.INSTANCE.dpToPx(15.0F, getContext())), 0, 0, 0);
      }
      else
      {
        viewHolder.textView.setPadding(0, 0, 0, 0);
      }
      if (this.checkedPositions.get(position))
      {
        // 0 is View.VISIBLE.
        viewHolder.checkIcon.setVisibility(0);
        // Only a reseller build with a stored theme colors both label and icon with the theme;
        // otherwise only the label gets the "on" color and the icon color is not set here.
        if ((getContext().getResources().getBoolean(BoolIds.RESELLER_APP)) && (ResellerInfoModel.hasAppTheme(getContext())))
        {
          viewHolder.textView.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
          viewHolder.checkIcon.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
        }
        else
        {
          viewHolder.textView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.main_app_table_view_button_text_color_on));
        }
      }
      else
      {
        viewHolder.checkIcon.setVisibility(8);
        viewHolder.textView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.main_app_table_view_cell_text_color));
      }
    }
    return convertView;
  }
  
  /**
   * Caches a row's child views so that recycled rows skip findViewById.
   */
  public static class ViewHolder
  {
    public IconTextView checkIcon;
    public TextView textView;
  }
}

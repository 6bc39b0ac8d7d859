/*
 * Holds one event bound to JSON through LoganSquare: its date, camera hash, id and a two-level
 * eventData map. compareTo orders events newest first. The two filter methods look up the inner
 * map stored under the key "eventData" and test its keys against each enabled
 * EdgeAnalyticFilterItem, using the toString of that item's analytic.
 */
package com.fenvotor.android.model.media;

import app.json.dates.SpaceDateConverter;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.obfuscation.viewholders.EdgeAnalyticFilterItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class EventItem implements Comparable<EventItem> {
    @JsonField(name={"date"}, typeConverter=SpaceDateConverter.class) public Date date;

    @JsonField(name={"camera_hash"}) public String cameraHash;

    @JsonField(name={"event_id"}) public String eventId;

    @JsonField(name={"event_data"}) public Map<String, Map<String,Object>> eventData = null;

	@SuppressWarnings("UnusedDeclaration") public EventItem() { }

    @Override public int compareTo(EventItem other) {
        // Compares the other item's date with this one, which reverses natural order, so sorting
        // puts the latest event first.
        return other.date.compareTo(date);
    }

    public List<EdgeAnalyticManager.Analytic> getEnabledAnalytics(List<EdgeAnalyticFilterItem> enabledAnalyticFilterItems) {
        List<EdgeAnalyticManager.Analytic> enabledAnalytics = new ArrayList<EdgeAnalyticManager.Analytic>();

        // Gives an empty list when the map or the filter list is null or empty. Otherwise it adds
        // each enabled filter's analytic whose name is a key of the inner "eventData" map, in
        // filter-list order.
        if(null != eventData && eventData.size() > 0 &&
                null != enabledAnalyticFilterItems && enabledAnalyticFilterItems.size() > 0){
            for(EdgeAnalyticFilterItem efi : enabledAnalyticFilterItems){
                if(efi.getEnabled() && eventData.get("eventData").containsKey(efi.getAnalytic().toString())){
                    enabledAnalytics.add(efi.getAnalytic());
                }
            }
        }
        return enabledAnalytics;
    }

    public boolean matchesAnyFilter(List<EdgeAnalyticFilterItem> enabledAnalyticFilterItems) {
        // With no event data or no filters, nothing is filtered out and the event matches.
        // Otherwise it matches only if some enabled filter's analytic name is a key of the inner
        // map. For example, filters [A enabled, B disabled] with inner keys {B} give false.
        boolean matchesAnyFilter = true;
        if(null == eventData || eventData.size() == 0 ||
                null == enabledAnalyticFilterItems || enabledAnalyticFilterItems.size() == 0){
            return true;
        }

        matchesAnyFilter = false;
        for(EdgeAnalyticFilterItem efi : enabledAnalyticFilterItems){
            if(efi.getEnabled()){
                if(eventData.get("eventData").containsKey(efi.getAnalytic().toString())){
                    return true;
                }
            }
        }
        return matchesAnyFilter;
    }
}

/*
 * Pairs a timezone name and value with per-manufacturer values kept in a map.
 */
package com.fenvotor.android.model.user;

import java.util.HashMap;

public class CCTimezone {
    public String name;

    public String value;
    public HashMap<String,Object> manufacturerMap = new HashMap<String, Object>();
 
    /**
     * Returns null for an unknown manufacturer; the cast throws ClassCastException if a non-String
     * was put into the map directly.
     */
    public String getValueForManufacturer(String maufacturer) {
        return (String) this.manufacturerMap.get(maufacturer);
    }
    
    public void setManufacturerValue(String manufacturer, String manufacturerValue) {
        this.manufacturerMap.put(manufacturer, manufacturerValue);
    }
}

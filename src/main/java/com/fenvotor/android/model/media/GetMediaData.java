/*
 * Holds one media response bound from JSON by key: the VOD host name, an end time, the cr_events
 * list of EventItem, a completed count and the MediaItem list. A key missing from the JSON leaves
 * its field null, or 0 for completed.
 */
package com.fenvotor.android.model.media;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class GetMediaData {
    @JsonField(name="vod_hostname") public String vodHostname;

    @JsonField(name="end_time") public Long endTime;

    @JsonField(name="cr_events") public ArrayList<EventItem> crEvents;

    @JsonField(name="completed") public int completed;

    @JsonField public ArrayList<MediaItem> media;

	@SuppressWarnings("UnusedDeclaration") public GetMediaData() { }

}

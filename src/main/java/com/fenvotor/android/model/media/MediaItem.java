/*
 * Describes one media entry, image or video. The annotated fields and a few plain ones are bound
 * from JSON by MediaItem$$JsonObjectMapper, while the rest hold state set later, such as the
 * thumbnail URL and load flags. type and recordMode are stored as Booleans, and the static helpers
 * translate them to and from strings: true means VIDEO or CONTINUOUS, false means IMAGE or MOTION.
 * getMediaKey joins record mode and media id into one key, and compareTo sorts newest datetime
 * first.
 */
package com.fenvotor.android.model.media;

import app.json.dates.IsoDateConverter;
import app.json.dates.SpaceDateConverter;
import app.recording.MediaItemIdConverter;
import app.recording.MediaItemKeyConverter;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Date;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class MediaItem implements Comparable<MediaItem> {
    public String thumbnailUrl = null;
    /**
     * videoUrl, the two edgeStorage URLs and edgeStorageMediaReady are read and written by the
     * mapper under their Java names. thumbnailUrl and the fields below edgeStorageMediaReady are
     * not.
     */
    public String videoUrl = null;
    public String edgeStoragePlaybackUrl = null;
    public String edgeStorageDownloadUrl = null;
    public boolean edgeStorageMediaReady = false;
    /**
     * Set for a continuous-recording clip; MediaCache2 then takes crDate and crMediaId as its date
     * and id.
     */
    public Object crData = null;
    public Date crDate = null;
    public String crMediaId = null;
    /** True once the item's image has been downloaded. */
    public boolean imageLoaded = false;
    /** True when an edge-storage clip is asked for from the timeline's start date. */
    public boolean usesTimelineStart = false;

    @JsonField(name="media_id") public String mediaId;

    @JsonField(name="datetime", typeConverter=SpaceDateConverter.class) public Date datetime;

    @JsonField(name="start_date", typeConverter=IsoDateConverter.class) public Date startDate;

    @JsonField(name="type", typeConverter=MediaItemIdConverter.class) public Boolean type;

    @JsonField(name="record_mode", typeConverter=MediaItemKeyConverter.class) public Boolean recordMode;

    @JsonField() public String name;

    @JsonField(name="video_length") public Integer videoLength;

    @JsonField() public String bucket;

    @JsonField(name="camera_hash") public String cameraHash;

    @JsonField() public String storage;

    @SuppressWarnings("UnusedDeclaration") // needed by LoganSquare
    public MediaItem() { }

    /**
     * Puts "C" in front when recordMode is true and "M" when it is false, so (true, "123") gives
     * "C123". recordMode must not be null, since it is unboxed. A null mediaId is appended as the
     * text "null".
     */
    public static String buildMediaId(Boolean recordMode, String mediaId) {
        StringBuilder mediaKey = new StringBuilder();
        mediaKey.append(recordMode?"C":"M");
        mediaKey.append(mediaId);
        return mediaKey.toString();
    }
    /**
     * Matching is exact and case-sensitive: "VIDEO" gives true, "IMAGE" gives false, and anything
     * else, such as "video", gives null.
     */
    public static Boolean parseType(String type) {
        if(type == null) {
            return null;
        }
        if(type.equals("VIDEO")) {
            return Boolean.TRUE;
        }
        if(type.equals("IMAGE")) {
            return Boolean.FALSE;
        }
        return null;
    }

    public static String toTypeString(Boolean type) {
        if(type == null) {
            return null;
        }
        if(type) {
            return "VIDEO";
        }
        return "IMAGE";
    }

    public static Boolean parseRecordMode(String recordMode) {
        if(recordMode == null) {
            return null;
        }
        // Because both strings map to false, toRecordModeString(parseRecordMode("TRIGGERED"))
        // gives "MOTION", not the string that was parsed.
        if(recordMode.equals("MOTION") || recordMode.equals("TRIGGERED")) { // we treat TRIGGERED and MOTION the same
            return Boolean.FALSE;
        }
        // Any string other than MOTION, TRIGGERED or CONTINUOUS gives null below.
        if(recordMode.equals("CONTINUOUS")) {
            return Boolean.TRUE;
        }
        return null;
    }
    public static String toRecordModeString(Boolean recordMode) {
        if(recordMode == null) {
            return null;
        }
        if(recordMode) {
            return "CONTINUOUS";
        }
        return "MOTION";
    }

    @Override public int compareTo(MediaItem other) {
        // Comparing the other item's datetime with this one reverses natural order, so sorting
        // puts the latest item first.
        return other.datetime.compareTo(datetime);
    }

    //////////
    // Accessors
    public String getMediaKey() {
        // Example: a continuous item with media id "42" gives "C42", and a motion item with the
        // same id gives "M42".
        return buildMediaId(recordMode, mediaId);
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        // type must be set before this call, since a null Boolean cannot be unboxed.
        if(this.type) {
            return; // only images keep a thumbnail URL
        }
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    
}

/*
 * Reads and writes MediaItem as JSON through LoganSquare. parse walks one object, and parseField
 * maps each known key to its field. Strings and the video length are read directly, datetime goes
 * through a SpaceDateConverter and start_date through an IsoDateConverter. type and record_mode go
 * through the MediaItemIdConverter and MediaItemKeyConverter, whose results are cast to Boolean.
 * serialize writes the same keys back, leaves out null strings and a null video length, and lets
 * each converter write its own value.
 */
package com.fenvotor.android.model.media;

import app.json.dates.IsoDateConverter;
import app.json.dates.SpaceDateConverter;
import app.recording.MediaItemIdConverter;
import app.recording.MediaItemKeyConverter;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MediaItem$$JsonObjectMapper extends JsonMapper<MediaItem> {
  public static final IsoDateConverter COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTERISO8061 = new IsoDateConverter();
  public static final SpaceDateConverter COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER = new SpaceDateConverter();
  public static final MediaItemIdConverter COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIATYPECONVERTER = new MediaItemIdConverter();
  public static final MediaItemKeyConverter COM_FENVOTOR_ANDROID_MODEL_MEDIA_RECORDMODETYPECONVERTER = new MediaItemKeyConverter();

  @Override
  public MediaItem parse(JsonParser jp) throws IOException {
    MediaItem instance = new MediaItem();
        if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    // A value that is not an object gives null after skipping it whole, so a list parse adds a
    // null entry for it.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(instance, fieldName, jp);
      jp.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MediaItem instance, String fieldName, JsonParser jp) throws IOException {
    if ("bucket".equals(fieldName)) {
      instance.bucket = jp.getValueAsString(null);
    }
    else if ("camera_hash".equals(fieldName)) {
      instance.cameraHash = jp.getValueAsString(null);
    }
    else if ("datetime".equals(fieldName)) {
      instance.datetime = COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.parse(jp);
    }
    else if ("edgeStorageDownloadUrl".equals(fieldName)) {
      instance.edgeStorageDownloadUrl = jp.getValueAsString(null);
    }
    else if ("edgeStorageMediaReady".equals(fieldName)) {
      // A missing key leaves the default false, and a JSON null also reads as false through
      // getValueAsBoolean.
      instance.edgeStorageMediaReady = jp.getValueAsBoolean();
    }
    else if ("edgeStoragePlaybackUrl".equals(fieldName)) {
      instance.edgeStoragePlaybackUrl = jp.getValueAsString(null);
    }
    else if ("media_id".equals(fieldName)) {
      instance.mediaId = jp.getValueAsString(null);
    }
    else if ("type".equals(fieldName)) {
      // The converter's result is cast to Boolean, so it must return a Boolean or null, or the
      // cast throws ClassCastException.
      instance.type = (Boolean) COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIATYPECONVERTER.parse(jp);
    }
    else if ("name".equals(fieldName)) {
      instance.name = jp.getValueAsString(null);
    }
    else if ("record_mode".equals(fieldName)) {
      instance.recordMode = (Boolean) COM_FENVOTOR_ANDROID_MODEL_MEDIA_RECORDMODETYPECONVERTER.parse(jp);
    }
    else if ("start_date".equals(fieldName)) {
      instance.startDate = COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTERISO8061.parse(jp);
    }
    else if ("storage".equals(fieldName)) {
      instance.storage = jp.getValueAsString(null);
    }
    else if ("video_length".equals(fieldName)) {
      // A JSON null keeps videoLength null. Other values are read with getValueAsInt.
      instance.videoLength = jp.getCurrentToken() != JsonToken.VALUE_NULL? jp.getValueAsInt(): null;
    }
    else if ("videoUrl".equals(fieldName)) {
      instance.videoUrl = jp.getValueAsString(null);
    }
  }

  @Override
  public void serialize(MediaItem object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    if (object.bucket != null) {
      jgen.writeStringField("bucket", object.bucket);
    }
    if (object.cameraHash != null) {
      jgen.writeStringField("camera_hash", object.cameraHash);
    }
    // Each converter is called whatever the field's value and writes the key itself, because the
    // true flag tells it to write the field name.
    COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.serialize(object.datetime, "datetime", true, jgen);
    if (object.edgeStorageDownloadUrl != null) {
      jgen.writeStringField("edgeStorageDownloadUrl", object.edgeStorageDownloadUrl);
    }
    // Always written as true or false, since the field is a primitive.
    jgen.writeBooleanField("edgeStorageMediaReady", object.edgeStorageMediaReady);
    if (object.edgeStoragePlaybackUrl != null) {
      jgen.writeStringField("edgeStoragePlaybackUrl", object.edgeStoragePlaybackUrl);
    }
    if (object.mediaId != null) {
      jgen.writeStringField("media_id", object.mediaId);
    }
    COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIATYPECONVERTER.serialize(object.type, "type", true, jgen);
    if (object.name != null) {
      jgen.writeStringField("name", object.name);
    }
    COM_FENVOTOR_ANDROID_MODEL_MEDIA_RECORDMODETYPECONVERTER.serialize(object.recordMode, "record_mode", true, jgen);
    COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTERISO8061.serialize(object.startDate, "start_date", true, jgen);
    if (object.storage != null) {
      jgen.writeStringField("storage", object.storage);
    }
    if (object.videoLength != null) {
      jgen.writeNumberField("video_length", object.videoLength);
    }
    if (object.videoUrl != null) {
      jgen.writeStringField("videoUrl", object.videoUrl);
    }
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}

/*
 * Reads and writes GetMediaData as JSON through LoganSquare. parse steps through one object and
 * routes each key to parseField. parseField sets endTime, completed and vodHostname directly, and
 * builds the cr_events and media lists by calling the EventItem and MediaItem mappers once per
 * array element. serialize mirrors this and writes each nested item with its own object wrapper.
 */
package com.fenvotor.android.model.media;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GetMediaData$$JsonObjectMapper extends JsonMapper<GetMediaData> {
  public static final JsonMapper<EventItem> COM_FENVOTOR_ANDROID_MODEL_MEDIA_EVENTITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(EventItem.class);
  public static final JsonMapper<MediaItem> COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIAITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(MediaItem.class);

  @Override
  public GetMediaData parse(JsonParser jp) throws IOException {
    GetMediaData instance = new GetMediaData();
        if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    // A value that is not an object, such as null or an array, is skipped and gives null.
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
  public void parseField(GetMediaData instance, String fieldName, JsonParser jp) throws IOException {
    if ("end_time".equals(fieldName)) {
      // A JSON null keeps endTime null instead of reading it as 0. Any other value is read as a
      // long.
      instance.endTime = jp.getCurrentToken() != JsonToken.VALUE_NULL? jp.getValueAsLong(): null;
    }
    else if ("cr_events".equals(fieldName)) {
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<EventItem> list1 = new ArrayList<EventItem>();
        // Each element is parsed in place. An element that is not an object comes back as null and
        // is still added, so the list length matches the array.
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          EventItem item1;
          item1 = COM_FENVOTOR_ANDROID_MODEL_MEDIA_EVENTITEM__JSONOBJECTMAPPER.parse(jp);
          list1.add(item1);
        }
        instance.crEvents = list1;
      } else {
        // A non-array value such as JSON null leaves crEvents null rather than empty; the media
        // branch below follows the same rule.
        instance.crEvents = null;
      }
    }
    else if ("completed".equals(fieldName)) {
      // completed is a primitive int, so a null or non-numeric value reads as 0 through
      // getValueAsInt.
      instance.completed = jp.getValueAsInt();
    }
    else if ("media".equals(fieldName)) {
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          MediaItem item;
          item = COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIAITEM__JSONOBJECTMAPPER.parse(jp);
          list.add(item);
        }
        instance.media = list;
      } else {
        instance.media = null;
      }
    }
    else if ("vod_hostname".equals(fieldName)) {
      instance.vodHostname = jp.getValueAsString(null);
    }
  }

  @Override
  public void serialize(GetMediaData object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    if (object.endTime != null) {
      jgen.writeNumberField("end_time", object.endTime);
    }
    List<EventItem> list1 = object.crEvents;
    if (list1 != null) {
      jgen.writeFieldName("cr_events");
      jgen.writeStartArray();
      for (EventItem element : list1) {
        // Null elements are dropped on writing, so a list [a, null, b] is written as a two-element
        // array.
        if (element != null) {
          COM_FENVOTOR_ANDROID_MODEL_MEDIA_EVENTITEM__JSONOBJECTMAPPER.serialize(element, jgen, true);
        }
      }
      jgen.writeEndArray();
    }
    // Always written, since a primitive int cannot be null.
    jgen.writeNumberField("completed", object.completed);
    List<MediaItem> list = object.media;
    if (list != null) {
      jgen.writeFieldName("media");
      jgen.writeStartArray();
      for (MediaItem element : list) {
        if (element != null) {
          COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIAITEM__JSONOBJECTMAPPER.serialize(element, jgen, true);
        }
      }
      jgen.writeEndArray();
    }
    if (object.vodHostname != null) {
      jgen.writeStringField("vod_hostname", object.vodHostname);
    }
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}

/*
 * Reads and writes EventItem as JSON with LoganSquare over Jackson's streaming parser and
 * generator. parse walks the fields of one object and hands each to parseField, which fills
 * cameraHash, date, eventData and eventId and ignores any other key. The date goes through a
 * shared SpaceDateConverter. event_data is a two-level map whose leaf values are read and written
 * by LoganSquare's generic Object mapper. serialize writes the same keys back and leaves out null
 * strings and a null map.
 */
package com.fenvotor.android.model.media;

import app.json.dates.SpaceDateConverter;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class EventItem$$JsonObjectMapper extends JsonMapper<EventItem> {
  public static final SpaceDateConverter COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER = new SpaceDateConverter();
  public static final JsonMapper<Object> COM_BLUELINELABS_LOGANSQUARE_INTERNAL_OBJECTMAPPERS_OBJECTMAPPER = LoganSquare.mapperFor(Object.class);

  @Override
  public EventItem parse(JsonParser jp) throws IOException {
    EventItem instance = new EventItem();
        // A fresh parser has no current token yet, so one step forward puts it on the first token.
        // A parser that is already placed, as when a list element is parsed, is left where it is.
        if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    // Any value other than an object, JSON null included, is skipped whole and gives null rather
    // than a half-filled instance.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      // Steps from the field name to its value before parseField reads it. skipChildren afterwards
      // discards an object or array value that parseField left unread, so the next loop step lands
      // on the next field name.
      jp.nextToken();
      parseField(instance, fieldName, jp);
      jp.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(EventItem instance, String fieldName, JsonParser jp) throws IOException {
    if ("camera_hash".equals(fieldName)) {
      instance.cameraHash = jp.getValueAsString(null);
    }
    else if ("date".equals(fieldName)) {
      instance.date = COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.parse(jp);
    }
    else if ("event_data".equals(fieldName)) {
      // event_data must be an object of objects. For example, {"eventData":{"motion":1}} gives an
      // outer key "eventData" mapped to {"motion":1}. A value that is not an object sets eventData
      // to null.
      if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
        HashMap<String, Map<String, Object>> map1 = new HashMap<String, Map<String, Object>>();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
          String key1 = jp.getText();
          jp.nextToken();
          if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
            // An inner value that is neither null nor an object still stores its key, but with a
            // null map.
            HashMap<String, Object> map = null;
            if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
              map = new HashMap<String, Object>();
              while (jp.nextToken() != JsonToken.END_OBJECT) {
                String key = jp.getText();
                jp.nextToken();
                if (jp.getCurrentToken() == JsonToken.VALUE_NULL) {
                  map.put(key, null);
                } else {
                  // Leaf values of any JSON type are handed to the generic Object mapper.
                  map.put(key, COM_BLUELINELABS_LOGANSQUARE_INTERNAL_OBJECTMAPPERS_OBJECTMAPPER.parse(jp));
                }
              }
            }
            map1.put(key1, map);
          } else {
            map1.put(key1, null);
          }
        }
        instance.eventData = map1;
      } else {
        instance.eventData = null;
      }
    }
    else if ("event_id".equals(fieldName)) {
      instance.eventId = jp.getValueAsString(null);
    }
  }

  @Override
  public void serialize(EventItem object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    if (object.cameraHash != null) {
      jgen.writeStringField("camera_hash", object.cameraHash);
    }
    // The converter is called even when date is null and decides for itself what to write. The
    // true flag tells it to write the "date" key name.
    COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.serialize(object.date, "date", true, jgen);
    Map<String, Map<String, Object>> map = object.eventData;
    if (map != null) {
      jgen.writeFieldName("event_data");
      jgen.writeStartObject();
      for (Map.Entry<String, Map<String, Object>> entry : map.entrySet()) {
        jgen.writeFieldName(entry.getKey().toString());
        // A null inner map is written as JSON null, which parseField reads back as a null map
        // under the same key.
        if (entry.getValue() != null) {
          Map<String, Object> map3 = (Map<String, Object>) entry.getValue();
          if (map3 != null) {
            jgen.writeStartObject();
            for (Map.Entry<String, Object> entry1 : map3.entrySet()) {
              jgen.writeFieldName(entry1.getKey().toString());
              // A null inner value is written as a JSON null.
              if (entry1.getValue() != null) {
                COM_BLUELINELABS_LOGANSQUARE_INTERNAL_OBJECTMAPPERS_OBJECTMAPPER.serialize(entry1.getValue(), jgen, false);
              } else {
                jgen.writeNull();
              }
            }
            jgen.writeEndObject();
          }
        } else {
          jgen.writeNull();
        }
      }
      jgen.writeEndObject();
    }
    if (object.eventId != null) {
      jgen.writeStringField("event_id", object.eventId);
    }
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}

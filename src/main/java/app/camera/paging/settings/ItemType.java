/*
 * Lists the kinds of entry an ItemState's type field can hold.
 */
package app.camera.paging.settings;

public enum ItemType {
    NONE,
    IMMUTABLE_TEXT,
    RANGE,
    LIST
}

/*
 * Holds one settings field: its type, optional key and title, extra data and change listener, all
 * mutable.
 */
package com.fenvotor.android.obfuscation.viewholders

data class CCWirelessSettingsField(var type: CCWirelessSettingsFieldType,
                                   var key: String?,
                                   var title: String?,
                                   var data: Map<String, Any>?,
                                   var listener: CCWirelessSettings_Field_Listener?)

/*
 * Settings row with an editable text field for one wireless setting. On each bind it fills the
 * hint from the field's data map and the text from the field's listener. It picks password or
 * plain entry from the field type and attaches a fresh watcher. The watcher sends each edit to the
 * listener stored on the cell by CCWirelessSettings_Cell.initialize, together with the field
 * captured at bind time.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.dialog.TextFieldDialog;
import app.ids.ViewIds;

import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCView;

import app.log.AppLogger;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.Map;

final public class CCWirelessSettingsCellTextFieldCell extends CCWirelessSettings_Cell {
    /**
     * Lazy handle for the edit text, resolved on first getTextField call.
     */
    public final Lazy textFieldDelegate = AppLogger.bindView(this, ViewIds.textField);

    public final CCEditText getTextField() {
        Lazy delegate = this.textFieldDelegate;
        KProperty property = properties[0];
        return (CCEditText) delegate.getValue();
    }

    @Override
    public void onInitialize(final CCWirelessSettingsField field) {
        if (field != null) {
            EditText textField = (EditText) this.getTextField();
            Map<String, Object> data = field.getData();
            Object hint;
            // The hint is used only when the "Hint" entry is a String; a missing map, a missing
            // key or another type all give a null hint.
            if (data != null) {
                hint = data.get("Hint");
            } else {
                hint = null;
            }

            textField.setHint((String) ((String) (!(hint instanceof String) ? null : hint)));
            ((EditText) this.getTextField()).setHintTextColor(AppLogger.withAlpha(CCView.BodyTextColor(), 0.5F));
            EditText valueField = (EditText) this.getTextField();
            // The initial text comes from the field's listener, while later edits go to the cell's
            // listener.
            CCWirelessSettings_Field_Listener fieldListener = field.getListener();
            // Watchers from a previous bind are cleared before setting the text, so none of them
            // fires for this text.
            this.getTextField().clearWatchers();
            valueField.setText(fieldListener != null ? (String) fieldListener.fieldValueForSetting(field) : null);
            // Only TEXTFIELD_PASSWORD gets password mode, and every other type switches back to
            // default, so a recycled cell does not keep a previous row's mode.
            switch (field.getType()) {
                case TEXTFIELD_PASSWORD:
                    this.getTextField().setSecureMode(TextFieldDialog.TextFieldType.TEXTFIELD_DIALOG_TYPE_PASSWORD);
                    break;
                default:
                    this.getTextField().setSecureMode(TextFieldDialog.TextFieldType.TEXTFIELD_DIALOG_TYPE_DEFAULT);
            }

            // The watchers are cleared again just before this bind's watcher is added.
            this.getTextField().clearWatchers();
            this.getTextField().addTextChangedListener((TextWatcher) (new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if (s == null) {
                        Intrinsics.checkNotNullParameter(s, "s");
                        throw null;
                    } else {
                        // The cell's listener is read when each edit happens, not when the watcher
                        // is created. A null listener drops the edit.
                        CCWirelessSettings_Field_Listener listener = CCWirelessSettingsCellTextFieldCell.this.getListener();
                        if (listener != null) {
                            CCWirelessSettingsField changedField = field;
                            // The whole current text is sent, not the changed part, so the
                            // listener always receives the full value.
                            String value = String.valueOf(CCWirelessSettingsCellTextFieldCell.this.getTextField().getText());
                            listener.onFieldValueChanged(changedField, value);
                        }

                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (s == null) {
                        Intrinsics.checkNotNullParameter(s, "s");
                        throw null;
                    }
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s == null) {
                        Intrinsics.checkNotNullParameter(s, "s");
                        throw null;
                    }
                }
            }));
        }
    }

    /**
     * Kotlin property reference for textField at index 0.
     */
    public static final KProperty[] properties;

    static {
        PropertyReference1Impl textFieldProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CCWirelessSettingsCellTextFieldCell.class), "textField", "getTextField()Lcom/fenvotor/android/view/CCEditText;");
        Reflection.property1(textFieldProperty);
        properties = new KProperty[]{textFieldProperty};
    }

    /**
     * Color, size, height and skin are applied once per holder rather than on every bind.
     */
    public CCWirelessSettingsCellTextFieldCell(View view) {
        super(view);
        if (view == null) {
            Intrinsics.checkNotNullParameter(view, "itemView");
            throw null;
        }
        this.getTextField().setTextColor(CCView.BodyTextColor());
        CCView.resizeText(this.getTextField(), 18);
        CCView.resizeHeight(this.getTextField(), 34);
        CCView.skin(this.getTextField());
    }
}

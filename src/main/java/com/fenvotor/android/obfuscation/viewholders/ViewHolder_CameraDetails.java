/*
 * Holds the view-holder types for the rows of a sectioned camera-details list. Each holder's
 * constructor looks up its child views by ID once, so the adapter can fill them on bind without
 * searching again. Several holders declare no fields and only wrap the row view, so the adapter
 * can tell row kinds apart by holder type. Because findViewById is generic, a view whose type
 * differs from the field's throws ClassCastException when the holder is built, and a missing ID
 * leaves the field null.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.Button;

import app.camera.paging.SectionedAdapter;
import app.ids.ViewIds;

import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.camera.CCFieldButton;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldPasswordField;
import com.fenvotor.android.view.camera.CCFieldSlider;
import com.fenvotor.android.view.camera.CCFieldSwitch;
import com.fenvotor.android.view.camera.CCFieldTextField;
import com.fenvotor.android.view.camera.CCSectionLabel;
import com.joanzapata.iconify.widget.IconTextView;

public class ViewHolder_CameraDetails {
    /**
     * Plain text row; its shape matches the action row, and only the holder type distinguishes
     * them.
     */
    public static class ViewHolder_CameraTextCell extends SectionedAdapter.ItemViewHolder {
        public CCTextView title;

        public ViewHolder_CameraTextCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.title);
        }
    }

    /**
     * Action row with a single title, bound to the same ID as the text row.
     */
    public static class ViewHolder_CameraActionCell extends SectionedAdapter.ItemViewHolder {
        public CCTextView title;

        public ViewHolder_CameraActionCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.title);
        }
    }

    /**
     * Row whose whole content is one field-styled button.
     */
    public static class ViewHolder_CameraButtonCell extends SectionedAdapter.ItemViewHolder {
        public CCFieldButton button;

        public ViewHolder_CameraButtonCell(View itemView) {
            super(itemView);
            button = itemView.findViewById(ViewIds.button);
        }
    }

    /**
     * Holds the delete-camera button so the adapter can attach the delete action.
     */
    public static class ViewHolder_CameraDeleteCameraCell extends SectionedAdapter.ItemViewHolder {
        public Button action_delete_camera;

        public ViewHolder_CameraDeleteCameraCell(View itemView) {
            super(itemView);
            action_delete_camera = itemView.findViewById(ViewIds.action_delete_camera);
        }
    }

    /**
     * Has no fields; any content or click handling is attached by the adapter to the row view
     * itself.
     */
    public static class ViewHolder_CameraReconfigureCameraCell extends SectionedAdapter.ItemViewHolder {
        public ViewHolder_CameraReconfigureCameraCell(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder_CameraTestConnectionCell extends SectionedAdapter.ItemViewHolder {
        public ViewHolder_CameraTestConnectionCell(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder_CameraDeleteAllCell extends SectionedAdapter.ItemViewHolder {
        public ViewHolder_CameraDeleteAllCell(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder_CameraNetworkSettingsCell extends SectionedAdapter.ItemViewHolder {
        public ViewHolder_CameraNetworkSettingsCell(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder_CameraWirelessSettingsCell extends SectionedAdapter.ItemViewHolder {
        public ViewHolder_CameraWirelessSettingsCell(View itemView) {
            super(itemView);
        }
    }

    /**
     * Selector row: a title plus a chevron icon view.
     */
    public static class ViewHolder_CameraDetailsSelectorCell extends SectionedAdapter.ItemViewHolder {
        public CCFieldLabel title;
        public IconTextView chevron;

        public ViewHolder_CameraDetailsSelectorCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.title);
            chevron = itemView.findViewById(ViewIds.chevron);
        }
    }

    public static class ViewHolder_CameraDetailsSwitchCell extends SectionedAdapter.ItemViewHolder {
        public CCFieldLabel title;
        public CCFieldSwitch ccFieldSwitch;

        public ViewHolder_CameraDetailsSwitchCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.title);
            ccFieldSwitch = itemView.findViewById(ViewIds.CCFieldSwitch);
        }
    }

    /**
     * Editable text row: the title labels the field, and value holds the text.
     */
    public static class ViewHolder_CameraDetailsTextFieldCell extends SectionedAdapter.ItemViewHolder {
        public CCFieldLabel title;
        public CCFieldTextField value;

        public ViewHolder_CameraDetailsTextFieldCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.title);
            value = itemView.findViewById(ViewIds.value);
        }
    }

    /**
     * Uses the same field type as the editable text row, so any read-only behaviour is left to
     * whoever binds it.
     */
    public static class ViewHolder_CameraDetailsImmutableTextFieldCell extends SectionedAdapter.ItemViewHolder {
        public CCFieldLabel title;
        public CCFieldTextField value;

        public ViewHolder_CameraDetailsImmutableTextFieldCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.title);
            value = itemView.findViewById(ViewIds.value);
        }
    }

    /**
     * Password row whose value field has its own password field type.
     */
    public static class ViewHolder_CameraDetailsPasswordFieldCell extends SectionedAdapter.ItemViewHolder {
        public CCFieldLabel title;
        public CCFieldPasswordField value;

        public ViewHolder_CameraDetailsPasswordFieldCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.title);
            value = itemView.findViewById(ViewIds.value);
        }
    }

    /**
     * Slider row, whose slider is looked up by its own ID rather than by the shared value ID.
     */
    public static class ViewHolder_CameraDetailsSliderCell extends SectionedAdapter.ItemViewHolder {
        public CCFieldLabel title;
        public CCFieldSlider ccFieldSlider;

        public ViewHolder_CameraDetailsSliderCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.title);
            ccFieldSlider = itemView.findViewById(ViewIds.CCFieldSlider);
        }
    }

    /**
     * Section header row: a section-style title plus a chevron icon view.
     */
    public static class ViewHolder_CameraSectionCell extends SectionedAdapter.ItemViewHolder {
        public CCSectionLabel title;
        public IconTextView chevron;

        public ViewHolder_CameraSectionCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.title);
            chevron = itemView.findViewById(ViewIds.chevron);
        }
    }
}

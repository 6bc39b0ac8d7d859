/*
 * Builds the wireless settings section, which lists CCWirelessSettingsField entries under a header
 * and shows no footer. The header holds a title and a save or next button. Each entry picks a
 * text-field or selector cell type from its field type, and binding passes the field plus the
 * owning adapter to the cell. The button label comes from the activity's shared settings state,
 * and a click asks the activity to save the settings.
 */
package app.ui.wireless;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.cells.WirelessSettingsCellType;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.camera.wifi.SaveButtonType;
import app.camera.paging.SectionedAdapter;

import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity;
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettingsField;
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettings_Cell;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_WirelessSettingsKt;
import com.fenvotor.android.view.CCView;

import org.jetbrains.annotations.NotNull;

public final class WirelessSettingsSectionHeaderAdapter extends SectionedAdapter.Section {
    /**
     * Receives the header button's save request. When it is null, a click does nothing.
     */
    public WirelessSettingsActivity activity;

    public WirelessSettingsSectionHeaderAdapter(@NotNull SectionedAdapter adapter, WirelessSettingsActivity activity) {
        // The header uses the section-header layout. A footer layout is given, but
        // shouldShowFooter keeps the footer hidden.
        super(adapter, LayoutIds.cc_wireless_settings_sectionheader_view, LayoutIds.section_footer);
        this.activity = activity;
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(@NotNull View view) {
        return new SectionedAdapter.FooterViewHolder(view);
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(@NotNull View view) {
        return new WirelessSettingsSectionHeaderViewHolder(view);
    }

    @Override
    public boolean shouldShowHeader() {
        return true;
    }

    @NotNull
    @Override
    public WirelessSettingsCellType getCustomViewTypeAtPosition(int position) {
        // Entries that are not settings fields, and field types other than the three listed, fall
        // back to the text-field cell. Password fields use that cell as well.
        Object entry = entries.get(position);
        CCWirelessSettingsField item = entry instanceof CCWirelessSettingsField ? (CCWirelessSettingsField)entry : null;
        WirelessSettingsCellType type = ViewHolder_WirelessSettingsKt.getCCWirelessSettingsCellTextField();
        if (item != null) {
            switch (item.getType()) {
                case TEXTFIELD:
                case TEXTFIELD_PASSWORD:
                    type = ViewHolder_WirelessSettingsKt.getCCWirelessSettingsCellTextField();
                    break;
                case SELECTOR:
                    type = ViewHolder_WirelessSettingsKt.getCCWirelessSettingsCellSelector();
                    break;
            }
        }
        return type;
    }


    @Override
    public void onBindHeaderViewHolder(@NotNull RecyclerView.ViewHolder holder) {
        // Header styling: a border-colored line two units high, the title at text size 20, and a
        // skinned button sized 75 by 38 with text size 16, all set through CCView helpers.
        super.onBindHeaderViewHolder(holder);
        if (holder instanceof WirelessSettingsSectionHeaderViewHolder) {
            WirelessSettingsSectionHeaderViewHolder vh = (WirelessSettingsSectionHeaderViewHolder)holder;
            ((CCView) vh.line$delegate.getValue()).setBackgroundColor(CCView.BorderColor());
            CCView.resizeHeight((CCView) vh.line$delegate.getValue(), 2);
            vh.getTitleText().setText(getStringResource(StringResources.WirelessScreen_Settings_Title));
            vh.getTitleText().setTextColor(CCView.BorderColor());
            CCView.resizeText(vh.getTitleText(), 20);
            CCView.resizeView(vh.getNextButton(), 75, 38);
            CCView.skinButton(vh.getNextButton());
            // The label is read on every bind, so a rebound header shows the current save type.
            // NEXT_BUTTON gives the next label, and any other type gives save.
            SaveButtonType saveButtonType = WirelessSettingsActivity.Companion.getSettingsState().executeSaveType;
            int buttonLabel;
            switch (saveButtonType) {
                case NEXT_BUTTON:
                    buttonLabel = StringResources.label_add_camera_next;
                    break;
                default:
                    buttonLabel = StringResources.save;
                    break;
            }
            vh.getNextButton().setText(getStringResource(buttonLabel));
            CCView.resizeText(vh.getNextButton(), 16);
            // The listener reads the activity field when clicked, so a later change to activity
            // takes effect without rebinding.
            vh.getNextButton().setOnClickListener(new View.OnClickListener() {
                @Override public final void onClick(View view) {
                    WirelessSettingsActivity activity1 = WirelessSettingsSectionHeaderAdapter.this.activity;
                    if (activity1 != null) {
                        activity1.saveSettings();
                    }
                }
            });
        }
    }

    @Override
    public boolean shouldShowFooter() {
        return false;
    }

    @Override
    public void onBindItemViewHolder(@NotNull RecyclerView.ViewHolder holder, int adapterPosition) {
        // Entries that are not fields, and holders that are not settings cells, keep only what the
        // base class bound.
        super.onBindItemViewHolder(holder, adapterPosition);
        CCWirelessSettingsField field = null;
        Object entry = entries.get(adapterPosition);
        if (entry instanceof CCWirelessSettingsField)
            field = (CCWirelessSettingsField) entry;
        if (field != null) {
            CCWirelessSettings_Cell cell = holder instanceof CCWirelessSettings_Cell ? (CCWirelessSettings_Cell)holder : null;
            if (cell != null) {
                // The cell gets the adapter only when the weakly held adapter is a
                // WirelessSettingsSection; otherwise it gets null.
                Object adapter = weakReferenceAdapter.get();
                cell.initialize(field, adapter instanceof WirelessSettingsSection ? (WirelessSettingsSection)adapter : null);
            }
        }
    }

    /**
     * Every instance of this section returns the same tag string.
     */
    @NotNull
    @Override
    public String getTag() {
        return "CCWirelessSettingsSectionHeader";
    }

    /**
     * The copy shares the same activity and takes whatever adapter the weak reference holds at
     * that moment.
     */
    @NotNull
    @Override
    public SectionedAdapter.Section makeCopy() {
        return new WirelessSettingsSectionHeaderAdapter(weakReferenceAdapter.get(), this.activity);
    }
}

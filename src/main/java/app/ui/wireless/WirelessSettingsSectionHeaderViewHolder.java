package app.ui.wireless;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ids.ViewIds;

import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.FontFitTextView;

import org.jetbrains.annotations.NotNull;

import app.log.AppLogger;

/**
 * Header holder for the wireless settings section, with a title, a next/save button and a divider
 * line.
 */
public final class WirelessSettingsSectionHeaderViewHolder extends RecyclerView.ViewHolder {
    // views are looked up lazily by id on first access
    public final kotlin.Lazy titleText$delegate;
    /**
     * Each delegate holds the lazy binding to its view id. Calling getValue() on it returns the view.
     */
    public final kotlin.Lazy nextButton$delegate;
    public final kotlin.Lazy line$delegate;

    @NotNull public final FontFitTextView getTitleText() {
        return (FontFitTextView) titleText$delegate.getValue();
    }

    @NotNull public final CCButton getNextButton() {
        return (CCButton) nextButton$delegate.getValue();
    }

    public WirelessSettingsSectionHeaderViewHolder(@NotNull View itemView) {
        super(itemView);

        titleText$delegate = AppLogger.bindView(this, ViewIds.titleText);
        nextButton$delegate = AppLogger.bindView(this, ViewIds.nextButton);
        line$delegate = AppLogger.bindView(this, ViewIds.line);
    }
}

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
public final class WirelessSettingsSectionHeaderViewHolder extends RecyclerView.b0 {
    // views are looked up lazily by id on first access
    public final h.c titleText$delegate;
    /**
     * Each delegate holds the lazy binding to its view id. Calling a() on it returns the view.
     */
    public final h.c nextButton$delegate;
    public final h.c line$delegate;

    @NotNull public final FontFitTextView getTitleText() {
        return (FontFitTextView) ((h.e_2) titleText$delegate).a();
    }

    @NotNull public final CCButton getNextButton() {
        return (CCButton) ((h.e_2) nextButton$delegate).a();
    }

    public WirelessSettingsSectionHeaderViewHolder(@NotNull View itemView) {
        super(itemView);

        titleText$delegate = AppLogger.bindView(this, ViewIds.titleText);
        nextButton$delegate = AppLogger.bindView(this, ViewIds.nextButton);
        line$delegate = AppLogger.bindView(this, ViewIds.line);
    }
}

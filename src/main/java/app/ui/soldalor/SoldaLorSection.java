/*
 * Builds the settings list for one region of a page: sliders for the region's camera fields, then
 * a single button that adds or removes the region. The constructor takes the first section's
 * fields from the controller, drops those whose requirements the session's sync manager does not
 * meet, appends a placeholder button field, and reloads the adapter. On bind, sliders read the
 * region's stored value or its default, write each change back through the controller and
 * propagate settings when a drag ends. The button's text and colour follow whether the region is
 * active and how many regions are active, and a tap only deactivates a region while another one is
 * also active.
 */
package app.ui.soldalor;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.paging.PageSection;
import app.camera.paging.SectionList;
import app.camera.paging.SectionedAdapter;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.camera.session.SessionManager;
import app.soldalor.SoldaLorFragment;

import app.cells.WirelessSettingsCellType;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_SoldaLorPage;
import com.fenvotor.android.view.CCView;

import java.lang.ref.WeakReference;

public class SoldaLorSection extends SectionedAdapter {

    static {
        // Slider rows and the button row use these two view holder and layout pairs; the fields
        // below have no initialisers, so these values stand.
        sliderType = new WirelessSettingsCellType(ViewHolder_SoldaLorPage.ViewHolder_SoldaLorPageCell_Slider.class, LayoutIds.md_areas_cell_slider);
        buttonType = new WirelessSettingsCellType(ViewHolder_SoldaLorPage.ViewHolder_SoldaLorPageCell_Button.class, LayoutIds.md_areas_cell_button);
    }

    public static WirelessSettingsCellType sliderType;
    public static WirelessSettingsCellType buttonType;

    /**
     * The region whose values the rows edit, held weakly; binding stops once it is gone.
     */
    public WeakReference<SoldaLorFragment.Region> pageListener;
    /**
     * The fragment that owns the regions and receives value changes, held weakly like the region.
     */
    public WeakReference<SoldaLorFragment> pageController;

    /**************************************************
     * Initialisers
     **************************************************/

    public SoldaLorSection(RecyclerView recyclerView, SoldaLorFragment.Region pageListener, SoldaLorFragment pageController) {
        super(recyclerView, sliderType, buttonType);

        this.pageListener = new WeakReference<>(pageListener);
        this.pageController = new WeakReference<>(pageController);

        SectionList copyL  = new SectionList();

        SoldaLorCellSection section = null;
        // Looks for a section of this class titled SoldaLorPage to reuse, creating and appending
        // one when none is found.
        for (PageSection x : copyL) {
            if (!(x instanceof SectionWrapper))
                continue;

            Section y = ((SectionWrapper) x).section;
            if (!(y instanceof SoldaLorCellSection))
                continue;

            SoldaLorCellSection candidate = (SoldaLorCellSection)y;
            if (!candidate.title.equals("SoldaLorPage"))
                continue;

            section = candidate;
            break;
        }

        if (section == null) {
            section = new SoldaLorCellSection(this, "SoldaLorPage");
            copyL.add(new SectionedAdapter.SectionWrapper(section));
        }

        // This reads the constructor argument, not the weak reference field, and only the first of
        // the controller's sections supplies fields.
        java.util.List<CameraField> fields = pageController.sections.get(0).getFields();

        CameraField field = null;
        for (CameraField x : fields) {
            field = x;

            // Fields whose requirements the current session's sync manager reports as unmet are
            // left out, so they get no row.
            if (!SessionManager.instance.syncManager.meetsRequirements(field.getRequirements()))
                continue;

            section.addEntry(field);
        }

        // Both arguments are the marker string that the view-type and bind switches test, so this
        // entry, added after all fields, becomes the last row and shows as the button.
        field = new CameraField("ADD_REMOVE_BUTTON", "ADD_REMOVE_BUTTON");
        section.addEntry(field);

        reloadSections(copyL);
    }

    /**************************************************
     * Methods
     **************************************************/

    public static void styleButton(Button button, int backgroundColor, float radius, int borderWidth, int borderColor) {
        // One drawable gives the button its fill, rounded corners and border; the calls below pass
        // the same colour for fill and border, so the button reads as one solid shape.
        GradientDrawable border = new GradientDrawable();
        border.setColor(backgroundColor);
        border.setCornerRadius(radius);
        border.setStroke(borderWidth, borderColor);
        button.setBackground(border);
    }

    /**************************************************
     * SubClasses
     **************************************************/

    public static class SoldaLorCellSection extends TitledSection {

        /**************************************************
         * Initialisers
         **************************************************/

        public SoldaLorCellSection(SectionedAdapter adapter, String title) {
            super(adapter, title);
        }

        /**************************************************
         * Methods
         **************************************************/

        @Override // Section
        public Section makeCopy() {
            // Builds a new section with the same adapter and title.
            return new SoldaLorCellSection(weakReferenceAdapter.get(), title);
        }

        @Override // TitledSection
        public WirelessSettingsCellType getCustomViewTypeAtPosition(int pos) {
            // Slider is the fallback, so any type other than the button marker, including an
            // unknown one, gets the slider layout.
            WirelessSettingsCellType result = SoldaLorSection.sliderType;
            CameraField field = (CameraField) entries.get(pos);
            String type = field.getType();

            switch (type) {
                case "slider":
                case "slider_discrete":
                    result = SoldaLorSection.sliderType;
                    break;

                default:
                    switch (type) {
                        case "ADD_REMOVE_BUTTON":
                            result = SoldaLorSection.buttonType;
                            break;
                    }
            }

            return result;
        }

        @Override // TitledSection
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int pos) {
            super.onBindItemViewHolder(holder, pos);

            CameraField field = (CameraField) entries.get(pos);

            SoldaLorSection parent = (SoldaLorSection) weakReferenceAdapter.get();
            // Nothing is bound once the adapter, the region or the controller has been released.
            if (parent == null)
                return;

            SoldaLorFragment.Region region = parent.pageListener.get();
            SoldaLorFragment controller = parent.pageController.get();
            if (region == null || controller == null)
                return;

            String type = field.getType();
            String name = field.getName();
            // The identifier is the row title; when it is null the field name is used instead.
            String title = field.getIdentifier();

            switch (type) {
                case "slider":
                case "slider_discrete":
                    ViewHolder_SoldaLorPage.ViewHolder_SoldaLorPageCell_Slider sliderHolder = (ViewHolder_SoldaLorPage.ViewHolder_SoldaLorPageCell_Slider)holder;

                    if (title == null) {
                        title = name;
                    }

                    sliderHolder.title.setText(title);
                    // Drawn on the page's dark fill, in the body text colour as the analytics rows are.
                    sliderHolder.title.setTextColor(CCView.BodyTextColor());
                    sliderHolder.sliderValue.setTextColor(CCView.BodyTextColor());

                    // Region values are stored under the field name; a missing one falls back to
                    // the region's default for this name and type.
                    String value = (String) region.values.get(name);
                    if (value == null) {
                        value = region.getDefaultValue(name, type);
                    }

                    CameraField boundField = field;
                    String boundValue = value;

                    // The old listener comes off before bind, because a recycled holder's listener
                    // still refers to the region and field of its previous row and would otherwise
                    // see any progress change that bind makes.
                    sliderHolder.slider.setOnSeekBarChangeListener(null);
                    sliderHolder.slider.bind(boundField, boundValue);
                    sliderHolder.slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Runs for every progress change, from the user or not, so each step
                            // updates the value label and writes the text value into the region at
                            // once.
                            String value = sliderHolder.slider.valueAsString();
                            sliderHolder.sliderValue.setText(value);
                            controller.setRegionValue(region, name, value);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Settings are propagated only when the drag ends, not on every step.
                            controller.propagateSettings(region);
                        }
                    });

                    // The label starts from the stored or default value rather than from the
                    // slider.
                    sliderHolder.sliderValue.setText(boundValue);
                    break;

                default:
                    switch (type) {
                        case "ADD_REMOVE_BUTTON":
                            ViewHolder_SoldaLorPage.ViewHolder_SoldaLorPageCell_Button buttonHolder = (ViewHolder_SoldaLorPage.ViewHolder_SoldaLorPageCell_Button)holder;
                            int strokeColor;

                            // An active region shows Reset when it is the only active one and
                            // Delete otherwise, both in solid red; an inactive region shows Add in
                            // the border colour.
                            if (region.isActive()) {
                                String deleteTitle;

                                if (controller.countActiveRegions() <= 1) {
                                    deleteTitle = getContext().getResources().getString(StringResources.SoldaLorPage_Button_Title_Reset);
                                    buttonHolder.button.setText(deleteTitle);
                                    strokeColor = Color.RED;
                                    styleButton(buttonHolder.button, strokeColor, CCView.CornerRadius(), CCView.BorderWidth(), strokeColor);
                                } else {
                                    deleteTitle = getContext().getResources().getString(StringResources.SoldaLorPage_Button_Title_Delete);
                                    buttonHolder.button.setText(deleteTitle);
                                    strokeColor = Color.RED;
                                    styleButton(buttonHolder.button, strokeColor, CCView.CornerRadius(), CCView.BorderWidth(), strokeColor);
                                }
                            } else {
                                title = getContext().getResources().getString(StringResources.SoldaLorPage_Button_Title_Add);
                                buttonHolder.button.setText(title);
                                strokeColor = CCView.BorderColor();
                                styleButton(buttonHolder.button, strokeColor, CCView.CornerRadius(), CCView.BorderWidth(), strokeColor);
                            }

                            buttonHolder.button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // This matches the titles: with two active regions, tapping an
                                    // active one deactivates it, while the last active region or
                                    // an inactive one is set active.
                                    if (region.isActive() && controller.countActiveRegions() > 1) {
                                        controller.setRegionActive(region, false);
                                    } else {
                                        controller.setRegionActive(region, true);
                                    }
                                }
                            });
                            break;
                        default:
                    }
            }
        }
    }
}

/*
 * Builds a one-section list adapter that shows the fields of an edge analytic as cells. The
 * constructor starts a fresh section list, finds or adds a titled section named EdgeAnalyticPage,
 * and fills it with either all of the analytic's fields or the zone fields of one area. It keeps
 * only the field types that have a cell layout and hands the list to reloadSections. When rows are
 * drawn, the cell section picks one of the four cell types from the field type's ordinal, then
 * sets each cell up with the field, the analytic's area field and a zero-based zone index. The
 * analytic and the listening fragment are held weakly and read again at bind time.
 */
package app.ui.edgeanalytic;

import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.paging.PageSection;
import app.camera.paging.SectionList;
import app.camera.paging.SectionedAdapter;
import app.ids.LayoutIds;
import app.ui.motionareas.MotionAreasFragment;

import app.cells.WirelessSettingsCellType;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager.Analytic;
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager.EdgeAnalyticField;
import com.fenvotor.android.controller.activity.CCSelectorActivity;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_EdgeAnalyticPage;

import app.log.AppLogger;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * {@link SectionedAdapter} listing the fields of an {@link EdgeAnalyticManager.Analytic}
 */
public class EdgeAnalyticSection extends SectionedAdapter {

    static {
        // Each type pairs a view holder class with its layout; the fields are declared further
        // down without initialisers, so these assignments are the values they keep.
        edgeAnalyticButtonType = new WirelessSettingsCellType(ViewHolder_EdgeAnalyticPage.EdgeAnalyticPageView_Cell_Button.class, LayoutIds.edge_analytic_cell_button);
        sliderType = new WirelessSettingsCellType(ViewHolder_EdgeAnalyticPage.EdgeAnalyticPageView_Cell_Slider.class, LayoutIds.edge_analytic_cell_slider);
        toggleType = new WirelessSettingsCellType(ViewHolder_EdgeAnalyticPage.EdgeAnalyticPageView_Cell_Toggle.class, LayoutIds.edge_analytic_cell_toggle);
        selectorType = new WirelessSettingsCellType(ViewHolder_EdgeAnalyticPage.EdgeAnalyticPageView_Cell_Selector.class, LayoutIds.edge_analytic_cell_selector);
    }

    public static WirelessSettingsCellType edgeAnalyticButtonType;
    public static WirelessSettingsCellType sliderType;
    public static WirelessSettingsCellType toggleType;
    public static WirelessSettingsCellType selectorType;

    /**
     * Held weakly, so once the analytic is gone get() returns null and the constructor adds no
     * rows.
     */
    public WeakReference<EdgeAnalyticManager.Analytic> managerRef;
    /**
     * Passed unchanged to every cell's setup on bind.
     */
    public WeakReference<MotionAreasFragment> cellListener;

    /**
     * Zero or less lists the analytic's own fields; a value n above zero lists zone n - 1 of its
     * AREA field, so 2 shows zone 1.
     */
    public int areaIndex;

    /**************************************************
     * EdgeAnalyticSection
     **************************************************/

    public EdgeAnalyticSection(RecyclerView recyclerView, WeakReference<MotionAreasFragment> cellListener, EdgeAnalyticManager.Analytic manager, int areaIndex) {
        // Passes the four cell types that getCustomViewTypeAtPosition can return.
        super(recyclerView, edgeAnalyticButtonType, sliderType, toggleType, selectorType);
        this.cellListener = cellListener;

        this.managerRef = new WeakReference<>(manager);
        this.areaIndex = areaIndex;

        SectionList copyL  = new SectionList();

        EdgeAnalyticCellSection section = null;
        // Looks for a section of this class titled EdgeAnalyticPage to reuse; when none is found
        // one is created and appended.
        for (PageSection x : copyL) {
            if (!(x instanceof SectionWrapper))
                continue;

            Section y = ((SectionWrapper) x).section;
            if (!(y instanceof EdgeAnalyticCellSection))
                continue;

            EdgeAnalyticCellSection candidate = (EdgeAnalyticCellSection)y;
            if (!candidate.title.equals("EdgeAnalyticPage"))
                continue;

            section = candidate;
            break;
        }

        if (section == null) {
            section = new EdgeAnalyticCellSection(this, "EdgeAnalyticPage");
            copyL.add(new SectionedAdapter.SectionWrapper(section));
        }

        Analytic analytic = this.managerRef.get();
        List<EdgeAnalyticField> fieldsList = null;
        if (analytic != null) {
            if (this.areaIndex <= 0) {
                fieldsList = analytic.getFields();
            } else {
                // The AREA field is cast to its area subclass; if the analytic has none,
                // fieldsList stays null and the section stays empty.
                EdgeAnalyticManager.EdgeAnalyticField_Area analyticArea = (EdgeAnalyticManager.EdgeAnalyticField_Area) analytic.getFieldByType(EdgeAnalyticManager.FieldType.AREA);
                if (analyticArea != null) {
                    fieldsList = analyticArea.getZoneFields(this.areaIndex - 1);
                }
            }
        }

        EdgeAnalyticManager.FieldType fieldType;

        if (fieldsList != null) {
            for (EdgeAnalyticField field : fieldsList) {
                fieldType = field.getFieldType();
                // Only the field types that have a cell layout are listed, matched by ordinal
                switch (fieldType.ordinal()) {
                    // These six ordinals match the ones getCustomViewTypeAtPosition maps, so every
                    // added entry has a cell type; since ordinals follow declaration order,
                    // reordering the FieldType constants changes which fields appear.
                    case 1:
                    case 2:
                    case 3:
                    case 6:
                    case 7:
                    case 8:
                        section.addEntry(field);
                        break;
                    default:
                }
            }
        }

        // Only now, with every entry in place, is the finished list handed to the adapter.
        reloadSections(copyL);
    }

    /**************************************************
     * SubClasses
     **************************************************/

    public static class EdgeAnalyticFieldRow extends CCSelectorActivity.SelectorItem {

        /**
         * A selector row can carry up to three fields; only the primary one supplies the label,
         * and the others may be null.
         */
        public EdgeAnalyticField primaryField = null;
        public EdgeAnalyticField secondaryField = null;
        public EdgeAnalyticField tertiaryField = null;

        public int position;

        public EdgeAnalyticFieldRow(boolean selected, EdgeAnalyticField primary, EdgeAnalyticField secondary, EdgeAnalyticField tertiary, int position) {
            super(selected);

            this.primaryField = primary;
            this.secondaryField = secondary;
            this.tertiaryField = tertiary;
            this.position = position;
        }

        /**************************************************
         * Methods
         **************************************************/

        @Override // SelectorItem
        public String getLabel() {
            // Null when there is no primary field.
            String result = null;
            if (this.primaryField != null) {
                result = this.primaryField.getLabel();
            }

            return result;
        }
    }

    /**
     * Titled section whose entries are EdgeAnalyticField objects; it maps each entry to a cell
     * type and binds it through its parent EdgeAnalyticSection, which it reads from the weak
     * adapter reference.
     */
    public static class EdgeAnalyticCellSection extends TitledSection {

        /**************************************************
         * Initialisers
         **************************************************/

        public EdgeAnalyticCellSection(SectionedAdapter adapter, String title) {
            super(adapter, title);
        }

        /**************************************************
         * Methods
         **************************************************/

        @Override // Section
        public Section makeCopy() {
            // Builds a new section with the same adapter and title.
            return new EdgeAnalyticCellSection(weakReferenceAdapter.get(), title);
        }

        @Override // TitledSection
        public WirelessSettingsCellType getCustomViewTypeAtPosition(int pos) {
            WirelessSettingsCellType result = null;
            // pos indexes this section's own entries, which all come from the constructor's field
            // loop.
            EdgeAnalyticField field = (EdgeAnalyticField) entries.get(pos);
            // Cell layout chosen by the ordinal of the field type
            switch (field.getFieldType().ordinal()) {
                // For example, a field of ordinal 3 gets the slider cell and one of ordinal 4 gets
                // null, but the constructor never adds such fields.
                case 1:
                    result = EdgeAnalyticSection.toggleType;
                    break;

                case 2:
                case 3:
                    result = EdgeAnalyticSection.sliderType;
                    break;

                case 6:
                    result = EdgeAnalyticSection.edgeAnalyticButtonType;
                    break;

                case 7:
                case 8:
                    result = EdgeAnalyticSection.selectorType;
                    break;

                default:
            }

            return result;
        }

        @Override // TitledSection
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int pos) {
            // The titled section's own binding runs first, and the cell setup below follows it.
            super.onBindItemViewHolder(holder, pos);

            EdgeAnalyticField field = (EdgeAnalyticField) entries.get(pos);
            // A cleared adapter reference or a holder of another class throws inside the try, so
            // the bind is logged and skipped instead of crashing.
            EdgeAnalyticSection parent = (EdgeAnalyticSection) weakReferenceAdapter.get();
            try {
                ViewHolder_EdgeAnalyticPage.EdgeAnalyticPageView_Cell cell  = (ViewHolder_EdgeAnalyticPage.EdgeAnalyticPageView_Cell)holder;
                EdgeAnalyticField areaField = null;
                int areaIndex = 0;
                // With areaIndex 0 or less, or once the analytic is gone, the cell gets no area
                // field and zone 0; otherwise areaIndex 2 yields the AREA field and zone 1.
                if (parent.areaIndex > 0) {
                    Analytic analytic = parent.managerRef.get();
                    if (analytic != null) {
                        areaField = analytic.getFieldByType(EdgeAnalyticManager.FieldType.AREA);
                        areaIndex = parent.areaIndex - 1;
                    }
                }

                cell.setup(field, areaField, areaIndex, parent.cellListener);
                cell.itemView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception ex) {
                // Logged under this class's simple name together with the method name.
                AppLogger.logException(EdgeAnalyticCellSection.class.getSimpleName(), "onBindItemViewHolder", ex);
            }
        }
    }
}

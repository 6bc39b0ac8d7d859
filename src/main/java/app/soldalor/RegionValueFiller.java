/*
 * Fills a Region's values map from each visited Section's fields, keeping a field's own value or
 * else the region's default; Region.resetDefaults runs it over the region's section list.
 */
package app.soldalor;

import app.ref.WeakList;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.Section;

public class RegionValueFiller implements WeakList.ElementVisitor {

    public final SoldaLorFragment.Region region;

    public RegionValueFiller(SoldaLorFragment.Region region) {
        this.region = region;
    }

    @Override
    public boolean visit(Object element, int index) {
        Section section = (Section)element;
        for (CameraField field : section.getFields()) {
            String name = field.getName();
            String type = field.getType();
            String value = field.getValue();
            if (value == null) {
                // getDefaultValue returns null for keys it does not know, so null can still be
                // stored here.
                value = region.getDefaultValue(name, type);
            }
            region.values.put(name, value);
        }
        return false;
    }
}

/*
 * Defines one shared cell type that pairs the edge analytic filter cell class with its layout,
 * built once when the class loads.
 */
package com.fenvotor.android.obfuscation.viewholders;

import app.ids.LayoutIds;
import app.cells.WirelessSettingsCellType;

public final class ViewHolder_EdgeAnalyticFilterKt {
   public static final WirelessSettingsCellType FilterCell;

   static {
      // Runs once at class load, so FilterCell is the same instance for every caller.
      Class cellClass = EdgeAnalyticFilterCell.class;
      FilterCell = new WirelessSettingsCellType(cellClass, LayoutIds.edge_analytic_filter_cell);
   }
}

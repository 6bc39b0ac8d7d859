/*
 * Builds four int tables when the class loads. Each table is indexed by an enum constant's
 * ordinal() and holds a small case number for that constant. Three tables cover
 * CameraGridLayoutManager.LayoutMode, each with a different subset of its constants, and one
 * covers AnimationMode. A lookup reads table[constant.ordinal()], and any constant that was not
 * given a number reads as 0, the default value in a Java int array. This class only fills the
 * tables and never reads them.
 */
package app.camera.grid.gesture;

import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter;

// Ordinal lookup tables for switches over the grid layout and animation enums.
public final class CameraGridSwitchMap {
    /**
     * Sized by values().length, so every ordinal is in range. ONE_THIRD, HALF,
     * TWO_THIRD_ONE_THIRD_ONE_THIRD, FULL_HALF_HALF and FULL get 1 to 5 in that order.
     */
    public static final int[] $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode = new int[CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode.values().length];
    /**
     * Assigned in the static block below. Unlike the table above, it leaves ONE_THIRD out, so
     * ONE_THIRD reads 0 and the numbering starts at 1 with HALF.
     */
    public static final int[] $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode$;
    /**
     * Leaves FULL out, so FULL reads 0 here while ONE_THIRD through FULL_HALF_HALF get 1 to 4.
     */
    public static final int[] $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode$$;
    /**
     * ANIMATION_MODE_PINCH maps to 1 and ANIMATION_MODE_MOVE to 2; any other AnimationMode
     * constant reads 0.
     */
    public static final int[] $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$AnimationMode;

    static {
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode[CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode.ONE_THIRD.ordinal()] = 1;
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode[CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode.HALF.ordinal()] = 2;
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode[CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode.TWO_THIRD_ONE_THIRD_ONE_THIRD.ordinal()] = 3;
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode[CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode.FULL_HALF_HALF.ordinal()] = 4;
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode[CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode.FULL.ordinal()] = 5;
        // A freshly allocated array, so ONE_THIRD's slot keeps the default 0 while HALF's slot
        // gets 1.
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode$ = new int[CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode.values().length];
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode$[CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode.HALF.ordinal()] = 1;
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode$[CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode.TWO_THIRD_ONE_THIRD_ONE_THIRD.ordinal()] = 2;
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode$[CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode.FULL_HALF_HALF.ordinal()] = 3;
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode$[CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode.FULL.ordinal()] = 4;
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode$$ = new int[CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode.values().length];
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode$$[CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode.ONE_THIRD.ordinal()] = 1;
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode$$[CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode.HALF.ordinal()] = 2;
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode$$[CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode.TWO_THIRD_ONE_THIRD_ONE_THIRD.ordinal()] = 3;
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$CameraGridLayoutManager$LayoutMode$$[CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode.FULL_HALF_HALF.ordinal()] = 4;
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$AnimationMode = new int[CameraGridViewAdapter.AnimationMode.values().length];
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$AnimationMode[CameraGridViewAdapter.AnimationMode.ANIMATION_MODE_PINCH.ordinal()] = 1;
        $SwitchMap$com$fenvotor$android$controller$activity$camera$adapter$CameraGridViewAdapter$AnimationMode[CameraGridViewAdapter.AnimationMode.ANIMATION_MODE_MOVE.ordinal()] = 2;
    }
}

package app.camera.mosaic;

/**
 * The mosaic's interactive listener: told when a cell is tapped and when a cell wants its snapshot.
 */
public interface Selectable {
    void onItemClick(MosaicViewHolder viewHolder, int index);

    void requestSnapshotAt(MosaicViewHolder viewHolder, int index);
}

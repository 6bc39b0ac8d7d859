/*
 * Callback that forEachHolder invokes once for each live page holder, with its path.
 */
package app.camera.paging;

import com.fenvotor.android.adapter.CCIndexPath;

import org.jetbrains.annotations.NotNull;

public interface PageVisitor {

    void visit(@NotNull CCIndexPath indexPath, @NotNull PageHolder viewHolder);
}

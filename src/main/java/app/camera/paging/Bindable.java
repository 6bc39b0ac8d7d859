/*
 * Empty marker interface; PagerAdapterBase declares that it implements it.
 */
package app.camera.paging;

public interface Bindable {
}

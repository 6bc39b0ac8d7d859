/*
 * Declares no methods, so implementing it only tags a type.
 */
package app.camera.paging;

public interface Pageable {
}

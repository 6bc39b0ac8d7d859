package app.camera.session;

/**
 * Represents whether a camera is being added or edited.
 * <p>
 * This enum selects which camera XML state (add camera or edit camera)
 * is reported by the session manager.
 */
public enum CameraEditAction {

    /** Adding a new camera */
    ADD,

    /** Editing an existing camera */
    EDIT,

    /**
     * Any value other than ADD is treated as an edit by SessionManager.beginCameraEdit, so UNKNOWN
     * reports the edit-camera XML state.
     */
    UNKNOWN;
}

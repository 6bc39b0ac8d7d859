/*
 * Names the commands a camera can be sent, grouped by area. Each constant carries a label string
 * identical to its own name, and toString returns that label rather than the enum name.
 */
package app.camera.command;

public enum CameraCommand {

    UNKNOWN("UNKNOWN"),

    START_SDK("START_SDK"),
    STOP_SDK("STOP_SDK"),
    UPLOAD_SDK("UPLOAD_SDK"),
    INSTALL_SDK("INSTALL_SDK"),
    UNINSTALL_SDK("UNINSTALL_SDK"),
    UPGRADE_SDK("UPGRADE_SDK"),
    DOWNLOAD_SDK("DOWNLOAD_SDK"),
    GET_SDK_INFO("GET_SDK_INFO"),
    SET_SDK_PARAMS("SET_SDK_PARAMS"),

    DOWNLOAD_FIRMWARE("DOWNLOAD_FIRMWARE"),
    UPDATE_FIRMWARE("UPDATE_FIRMWARE"),

    GET_CAMERA_SNAPSHOT("GET_CAMERA_SNAPSHOT"),
    GET_CAMERA_CAPABILITIES("GET_CAMERA_CAPABILITIES"),

    GET_FLIP_SETTINGS("GET_FLIP_SETTINGS"),
    SET_FLIP_SETTINGS("SET_FLIP_SETTINGS"),

    GET_IMAGE_SETTINGS("GET_IMAGE_SETTINGS"),
    SET_IMAGE_SETTINGS("SET_IMAGE_SETTINGS"),

    SET_FOCUS_SETTINGS("SET_FOCUS_SETTINGS"),

    SET_ADMIN_PASSWORD("SET_ADMIN_PASSWORD"),

    GET_TIMEZONE_MAP("GET_TIMEZONE_MAP"),
    SET_TIMEZONE("SET_TIMEZONE"),

    SETUP_MD_SETTINGS("SETUP_MD_SETTINGS"),

    GET_WISESTREAM("GET_WISESTREAM"),
    SET_WISESTREAM("SET_WISESTREAM");


    /**
     * Public and not final, so assigning it changes what toString reports for that constant
     * everywhere in the process.
     */
    public String _label;
    private CameraCommand(String commandLabel)
    {
        this._label = commandLabel;
    }

    public String toString()
    {
        return this._label;
    }

}

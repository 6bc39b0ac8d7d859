/*
 * Sends profile edits as a PUT whose JSON body is the given field map, then passes a MapResponse
 * built from the same map to the user model. getUrl picks one of three endpoints depending on
 * which keys are present. toResultCode maps HTTP statuses to result codes specific to profile
 * edits, such as WEAK_PASSWORD.
 */
package app.camera.tasks;

import com.fenvotor.android.model.user.UserModel;

import java.util.HashMap;

import app.camera.session.SessionManager;
import app.ids.StringResources;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.log.Logger;
import org.json.JSONObject;

@SuppressWarnings({"unused", "rawtypes"})
public class EditUserProfileDataTask extends NetworkTask {
    public static String TAG = EditUserProfileDataTask.class.getSimpleName();

    public UserModel userModel = null;

    // Replaced by the constructor's map, which is serialized whole as the request body and also
    // given to the MapResponse.
    public HashMap<String, Object> profileFields = new HashMap<String, Object>();
    
    public EditUserProfileDataTask(UserModel userModel, HashMap<String, Object> profileFields) {
        // Passes 1 to the base constructor, where the label tasks pass the MAX_CONNECTION_RETRIES
        // resource.
        super(1);

        this.userModel = userModel;
        this.profileFields = profileFields;
    }

    @Override
    public NetworkResult createResponse() {
        NetworkResult response = new MapResponse(profileFields);

        return response;
    }

    // For example, 200 gives SUCCESS, 403 gives LOGIN_INVALID and 498 gives WEAK_PASSWORD. Any
    // other status, including other 2xx codes, gives FAILURE.
    @Override
    public ResultCode toResultCode(int responseCode) {
        ResultCode result = ResultCode.FAILURE;
        switch(responseCode) {
            case 200/*.OK*/:
                result = ResultCode.SUCCESS;
                break;
            case 401/*UNAUTHORIZED*/:
                result = ResultCode.AUTH_FAILURE;
                break;
            case 403/*FORBIDDEN*/:
                result = ResultCode.LOGIN_INVALID;
                break;
            case 426/*UPGRADE_REQUIRED*/:
                result = ResultCode.UPGRADE_REQUIRED;
                break;
            case 498:
            	result = ResultCode.WEAK_PASSWORD;
                break;
            default:
                result = ResultCode.FAILURE;
        }
        return result;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }

    @Override
    public byte[] getRequestBody() {
        // Each map entry becomes a JSON member, so values must be types JSONObject can serialize.
        JSONObject outputObject = new JSONObject(profileFields);

        Logger.log(SessionManager.instance.context, TAG, "Output: " + outputObject.toString());

        return outputObject.toString().getBytes();
    }

    @Override
    public String getUrl() {
        String url;

        // This test uses non-null values, while the password test below uses containsKey. So a map
        // of a name plus a password mapped to null goes to the password-score URL, while a map
        // holding only that null password falls through to the general users URL.
        if (profileFields.get("name") != null ||
                profileFields.get("username") != null ||
                profileFields.get("password") != null ||
                profileFields.get("email") != null) {
            if (profileFields.containsKey("password")) {
            	// add the password strength flag
                url = String.format(
                        SessionManager.instance.context.getString(StringResources.api_url_users_profile_edit_password_score),
                        SessionManager.instance.context.getString(StringResources.api_url_host_name));
            } else {
                url = String.format(SessionManager.instance.context.getString(StringResources.api_url_users_profile_edit),
                        SessionManager.instance.context.getString(StringResources.api_url_host_name));
            }
        } else {
            // Reached when none of name, username, password or email has a non-null value.
            url = String.format(SessionManager.instance.context.getString(StringResources.api_url_users),
                    SessionManager.instance.context.getString(StringResources.api_url_host_name));
        }

        return url;
    }

    @Override
    public String getTag() {
    	
        return TAG;
    }

    @Override
    public void onPostExecute(Object object) {
        MapResponse response = (MapResponse)object;

        // check if canceled
        if (isCancelled()) {
            return;
        }

        // A missing model simply drops the response.
        if (userModel != null) {
            userModel.handleEditUserProfileResponse(response);
        }
    }

}

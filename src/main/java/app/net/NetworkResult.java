/*
 * Holds the outcome code of one network request, which starts as NULL until a task sets it;
 * isSuccess is true only for SUCCESS.
 */
package app.net;

public class NetworkResult {

    public ResultCode responseCode = ResultCode.NULL;

    public ResultCode getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        return this.responseCode == ResultCode.SUCCESS;
    }

    public void setResponseCode(ResultCode responseCode) {
        this.responseCode = responseCode;
    }

}

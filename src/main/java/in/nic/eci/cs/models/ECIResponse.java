package in.nic.eci.cs.models;

/**
 * Common server reply. Member extends it, so no field here may share a JSON name with Member's.
 */
public class ECIResponse {

    private boolean success;

    private String data;

    private String usertype;

    private String error;

    private String message;

    public ECIResponse() {
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public String getUsertype() {
        return usertype;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}

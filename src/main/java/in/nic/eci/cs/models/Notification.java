/*
 * One notification: its creation time, text and fcm id, all strings as sent.
 */
package in.nic.eci.cs.models;

public class Notification {

    private String created_at;

    private String text;

    private String fcm_id;

    public String getCreated_at() {
        return created_at;
    }

    public String getText() {
        return text;
    }

    public String getFcm_id() {
        return fcm_id;
    }
}

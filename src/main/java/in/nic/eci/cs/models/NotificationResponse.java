package in.nic.eci.cs.models;

import java.util.List;

/**
 * Reply with the notifications. Not an ECIResponse: its message is a list.
 */
public class NotificationResponse {

    private boolean success;

    private List<Notification> message;

    public boolean isSuccess() {
        return success;
    }

    public List<Notification> getMessage() {
        return message;
    }
}

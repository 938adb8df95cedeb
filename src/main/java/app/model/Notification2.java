/*
 * Mutable holder for one notification, filled through setters; the id has no getter, so readers
 * see only the date text, title and message.
 */
package app.model;

/**
 * A notification sent to the user. createdAt is the server's date_send (yyyy-MM-dd...).
 */
public class Notification2 {

    private int id;
    /**
     * Kept as the raw server text; nothing here parses it into a date.
     */
    private String createdAt;
    private String title;
    private String message;

    public void setId(int id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

/*
 * Mutable holder for one slide, filled through setters; only the image address can be read back.
 */
package app.model;

/**
 * A slide of the home screen's banner slider; imageUrl is a full address.
 */
public class Banner {

    private int id;
    private String imageUrl;
    private String title;

    public void setId(int id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

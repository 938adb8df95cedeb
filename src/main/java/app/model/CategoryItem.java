/*
 * Immutable category tile built once from the server's cat_id, cat_name and cat_image. The id
 * stays text because CategoryListFragment passes it on unchanged under "cat_id".
 */
package app.model;

/**
 * A tile of the category grid; image is a file name under the shop's images folder.
 */
public class CategoryItem {

    private String id;
    private String name;
    private String image;

    public CategoryItem(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}

/*
 * Mutable catalogue product, used both for rows parsed from the server and for rows read from the
 * wishlist table. WishlistDatabaseHelper builds it with the seven-argument constructor, while the
 * empty constructor lets it be filled through setters instead.
 */
package app.model;

/**
 * A product of the shop's catalogue, as the product lists, the new launches and the wishlist
 * show it. Prices are whole rupees; labelRate "weight" means sold by kg and gram.
 */
public class Product {

    private int id;
    private String name;
    private String image;
    private String labelRate;
    /**
     * Both prices are kept as given. Nothing here checks that newPrice is the lower one or works
     * out a discount.
     */
    private int oldPrice;
    private int newPrice;
    /**
     * Free text from the server or the wishlist table; no value of it is interpreted here.
     */
    private String stockStatus;

    public Product() {
    }

    /**
     * Parameter order matters: WishlistDatabaseHelper.getWishList passes its cursor columns in
     * exactly this order. Reordering would silently swap values of the same type, such as name and
     * image, or oldPrice and newPrice.
     */
    public Product(int id, String name, String image, String labelRate, int oldPrice, int newPrice, String stockStatus) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.labelRate = labelRate;
        this.oldPrice = oldPrice;
        this.newPrice = newPrice;
        this.stockStatus = stockStatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLabelRate() {
        return labelRate;
    }

    public void setLabelRate(String labelRate) {
        this.labelRate = labelRate;
    }

    public int getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(int oldPrice) {
        this.oldPrice = oldPrice;
    }

    public int getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(int newPrice) {
        this.newPrice = newPrice;
    }

    public String getStockStatus() {
        return stockStatus;
    }

    public void setStockStatus(String stockStatus) {
        this.stockStatus = stockStatus;
    }
}

/*
 * Plain data holder for one cart line, filled through setters and read through getters; the user
 * id can be set but has no getter.
 */
package app.model;

/**
 * One line of the user's cart as my_cart_list.php sends it. The quantity is itemQuantity kg (or
 * pieces) and itemQuantityGm grams; itemPrice is the line's price, unitPrice the price of one.
 */
public class CartItem {

    private int id;
    private int userId;
    private int productId;
    private String itemName;
    private String itemImage;
    /**
     * Kept as the server's text; Product's comment gives "weight" as the value for goods sold by
     * kg and gram.
     */
    private String labelRate;
    /**
     * Both prices are ints, so they hold whole amounts only. Nothing here recomputes itemPrice
     * from unitPrice and the quantity, so the two stay exactly as they were set.
     */
    private int unitPrice;
    private int itemPrice;
    /**
     * The quantity is split in two fields. For example, 1 kg 250 g is itemQuantity 1 and
     * itemQuantityGm 250, and a whole-unit line keeps itemQuantityGm at whatever was set, 0 by
     * default.
     */
    private int itemQuantity;
    private int itemQuantityGm;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemImage() {
        return itemImage;
    }

    public void setItemImage(String itemImage) {
        this.itemImage = itemImage;
    }

    public String getLabelRate() {
        return labelRate;
    }

    public void setLabelRate(String labelRate) {
        this.labelRate = labelRate;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    public int getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(int itemPrice) {
        this.itemPrice = itemPrice;
    }

    public int getItemQuantity() {
        return itemQuantity;
    }

    public void setItemQuantity(int itemQuantity) {
        this.itemQuantity = itemQuantity;
    }

    public int getItemQuantityGm() {
        return itemQuantityGm;
    }

    public void setItemQuantityGm(int itemQuantityGm) {
        this.itemQuantityGm = itemQuantityGm;
    }
}

/*
 * Mutable holder for one product line of an order, filled through setters and read through
 * getters; nothing here interprets the unit or quantity.
 */
package app.model;

/**
 * One product line of an order. unitType is the product's label_rate ("weight" or another unit).
 */
public class OrderItem {

    private int itemId;
    private String itemName;
    private String itemImage;
    private String unitType;
    /**
     * Text rather than numbers, unlike CartItem's two int fields. It is kept exactly as received
     * and must be parsed before any arithmetic.
     */
    private String itemQuantity;
    /**
     * An int, so it holds whole amounts only; it is kept as given and not computed from the
     * quantity.
     */
    private int itemPrice;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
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

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getItemQuantity() {
        return itemQuantity;
    }

    public void setItemQuantity(String itemQuantity) {
        this.itemQuantity = itemQuantity;
    }

    public int getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(int itemPrice) {
        this.itemPrice = itemPrice;
    }
}

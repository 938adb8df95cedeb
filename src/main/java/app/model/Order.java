/*
 * Mutable holder for one order row, filled through setters and read through getters; nothing here
 * interprets the status text.
 */
package app.model;

/**
 * One of the user's orders. The status is the server's date_order_placed: "null" while in
 * processing, "cancelled", or the delivery date.
 */
public class Order {

    private int orderId;
    private String orderDate;
    /**
     * Compare with equals: "null" is four letters of text from the server, not a Java null, so a
     * null check never matches a processing order.
     */
    private String status;
    /**
     * An int, so it holds whole amounts only.
     */
    private int orderPayment;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getOrderPayment() {
        return orderPayment;
    }

    public void setOrderPayment(int orderPayment) {
        this.orderPayment = orderPayment;
    }
}

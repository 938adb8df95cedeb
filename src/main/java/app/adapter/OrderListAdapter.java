/*
 * Lists a user's orders in row_list_my_order rows. Each row shows the order id, date, a payment
 * amount with the currency symbol, and a status label coloured by status. The add and remove
 * overrides both change the data and call notifyDataSetChanged. The count, item and id lookups
 * read the orders field. A tap on a row's view-order label passes the row position and order id to
 * the listener registered with setOnOrderClickListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvitia.freshlist.R;

import java.util.ArrayList;
import java.util.List;

import app.model.Order;

public class OrderListAdapter extends ArrayAdapter<Order> {

    private Context context;
    List<Order> orders = null;
    OrderViewHolder holder;

    /**
     * Null until setOnOrderClickListener is called, and clicks are ignored while it is null.
     */
    OnOrderClickListener listener;

    public OrderListAdapter(Context context, List<Order> orders) {
        super(context, R.layout.row_list_my_order, orders);
        this.orders = orders;
        this.context = context;
        originalOrders = new ArrayList<Order>();
        originalOrders.addAll(orders);
    }

    static class OrderViewHolder {

        TextView txtOrderId;
        TextView txtOrderDate;
        TextView txtOrderStatus;
        TextView txtOrderPayment;
        TextView txtViewOrder;
    }

    @Override
    public void add(Order object) {
        // Appends through ArrayAdapter's own storage, then asks attached views to redraw.
        super.add(object);
        notifyDataSetChanged();
    }

    @Override
    public Order getItem(int position) {
        if (this.orders != null) {
            return orders.get(position);
        } else {
            return null;
        }
    }

    @Override
    public void remove(Order object) {
        // Removes the order through ArrayAdapter and then from orders itself before refreshing,
        // because the getCount and getItem overrides read orders.
        super.remove(object);
        this.orders.remove(object);
        notifyDataSetChanged();
    }

    public void setOnOrderClickListener(OnOrderClickListener listener) {
        this.listener = listener;
    }

    public interface OnOrderClickListener {
        void onOrderClick(int position, int orderId);
    }

    @Override
    public int getCount() {
        if (this.orders != null) {
            return this.orders.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        if (this.orders != null) {
            // The row id is the Order's hashCode, so it depends on how Order defines that method.
            return this.orders.get(position).hashCode();
        } else {
            return 0;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.row_list_my_order, null);
            holder = new OrderViewHolder();
            holder.txtOrderId = (TextView) convertView.findViewById(R.id.my_order_txt_order_id);
            holder.txtOrderDate = (TextView) convertView.findViewById(R.id.my_order_lbl_order_date);
            holder.txtOrderStatus = (TextView) convertView.findViewById(R.id.my_order_lbl_date_order_placed);
            holder.txtOrderPayment = (TextView) convertView.findViewById(R.id.my_order_lbl_order_payment);
            holder.txtViewOrder = (TextView) convertView.findViewById(R.id.my_order_lbl_view_order);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        // The click handler is replaced on every bind, so a recycled row reports its current
        // position. The order id is read from orders at click time.
        holder.txtViewOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOrderClick(position, orders.get(position).getOrderId());
                }
            }
        });
        Order order = orders.get(position);

        String currency = context.getString(R.string.rupee_symbol);

        String orderDate = order.getOrderDate();
        String status = order.getStatus();

        // The status is compared as text: the literal string "null" shows In-Processing,
        // "cancelled" shows Cancelled, and every other value is labelled Delivered.
        if (status.equals("null")) {
            holder.txtOrderStatus.setText("In-Processing");
            holder.txtOrderStatus.setTextColor(Color.parseColor("#4EC274"));
        } else if (status.equals("cancelled")) {
            holder.txtOrderStatus.setText("Cancelled");
            holder.txtOrderStatus.setTextColor(Color.parseColor("#FC7E7B"));
        } else {
            holder.txtOrderStatus.setText("Delivered");
            holder.txtOrderStatus.setTextColor(Color.parseColor("#78BDD7"));
        }

        String orderId = "Order Id: " + String.valueOf(order.getOrderId());
        // For a payment of 250, this gives the currency symbol, then "250/-".
        String orderPrice = currency + String.valueOf(order.getOrderPayment()) + "/-";

        holder.txtOrderDate.setText(orderDate);
        holder.txtOrderId.setText(orderId);
        holder.txtOrderPayment.setText(orderPrice);
        return convertView;
    }

    private ArrayList<Order> originalOrders;
}

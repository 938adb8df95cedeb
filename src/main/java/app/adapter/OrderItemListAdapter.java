/*
 * Binds OrderItem entries to row_list_order_item rows for a ListView. It shows the name, a price
 * prefixed with the currency symbol from resources, and a quantity labelled by unit type. When the
 * row has an image view, it loads a thumbnail through Glide. Recycled rows keep their views in a
 * tagged holder, and the count, item and id overrides read the items field, which may be null.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.RoundedImageView;
import com.bumptech.glide.Glide;

import java.util.List;

import app.model.OrderItem;

public class OrderItemListAdapter extends ArrayAdapter<OrderItem> {

    private Context context;
    List<OrderItem> items = null;
    /**
     * A single holder field reused across rows; valid only for the row being bound in the current
     * getView call.
     */
    OrderItemViewHolder holder;

    public OrderItemListAdapter(Context context, List<OrderItem> items) {
        super(context, R.layout.row_list_order_item, items);
        this.items = items;
        this.context = context;
    }

    static class OrderItemViewHolder {

        RoundedImageView imgItemImage;
        TextView txtItemName;
        TextView txtItemQuantity;
        TextView txtItemPrice;
    }

    @Override
    public OrderItem getItem(int position) {
        if (this.items != null) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        if (this.items != null) {
            // The id is the element's hashCode, so it follows whatever OrderItem defines for
            // equality hashing.
            return this.items.get(position).hashCode();
        } else {
            return 0;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout is inflated only when no recycled view exists; otherwise the earlier
        // lookups are recovered from the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.row_list_order_item, null);
            holder = new OrderItemViewHolder();
            holder.imgItemImage = (RoundedImageView) convertView.findViewById(R.id.order_item_img_item_image);
            holder.txtItemName = (TextView) convertView.findViewById(R.id.order_item_lbl_item_name);
            holder.txtItemQuantity = (TextView) convertView.findViewById(R.id.order_item_lbl_item_quantity);
            holder.txtItemPrice = (TextView) convertView.findViewById(R.id.order_item_lbl_item_price);
            convertView.setTag(holder);
        } else {
            holder = (OrderItemViewHolder) convertView.getTag();
        }

        OrderItem item = items.get(position);

        String currency = context.getString(R.string.rupee_symbol);

        String itemId = "Item Id: " + String.valueOf(item.getItemId());
        String itemName = item.getItemName();

        // The image path from the item is appended to a fixed store address to form the full URL.
        String itemImage = "https://www.groceryshop.example/store/" + item.getItemImage();
        // The price is the currency symbol followed by String.valueOf of the stored value, with no
        // number formatting.
        String itemPrice = currency + String.valueOf(item.getItemPrice());
        String itemQuantity = item.getItemQuantity();

        holder.txtItemName.setText(itemName);
        holder.txtItemPrice.setText(itemPrice);

        // A unit type of exactly "weight" gets a Kg suffix; any other unit type is shown with Qty.
        if (item.getUnitType().equals("weight")) {
            holder.txtItemQuantity.setText(itemQuantity + " Kg");
        } else {
            holder.txtItemQuantity.setText(itemQuantity + " Qty");
        }

        // The image is loaded only when the inflated layout contains the rounded image view.
        if (holder.imgItemImage != null) {
            Glide
                    .with(context)
                    .load(itemImage)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .centerCrop()
                    .override(200, 200)
                    .into(holder.imgItemImage);
        }
        return convertView;
    }
}

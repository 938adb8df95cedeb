/*
 * Backs the cart list: each CartItem becomes a row showing its name, a price-and-quantity line, a
 * bare quantity figure and an image loaded from a fixed base URL. Taps on the row, the plus and
 * minus buttons and the remove label go to listeners the host sets through the four setters, and a
 * listener left null makes its tap do nothing. getView inflates or reuses a row, keeps its child
 * views in a CartViewHolder stored as the view tag, reattaches all four click handlers for the
 * current position, then fills the text and starts the Glide load. Count, items and ids all come
 * from the list passed to the constructor, so they follow whatever that list holds.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.RoundedImageView;
import com.bumptech.glide.Glide;
import app.model.CartItem;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends ArrayAdapter<CartItem> {
    /**
     * The same list reference is also handed to ArrayAdapter, so any change the caller makes to it
     * is what getCount and getView see once notifyDataSetChanged runs.
     */
    List<CartItem> items = null;
    private Context context;
    /**
     * Copy of the list's contents taken at construction; later changes to items do not reach it.
     */
    private ArrayList<CartItem> allItems;
    /**
     * Holds the holder of whichever row getView bound most recently and is overwritten on each
     * call.
     */
    CartViewHolder holder;
    ItemClickListener itemClickListener;
    PlusListener plusListener;
    MinusListener minusListener;
    RemoveListener removeListener;

    public CartAdapter(Context context, List<CartItem> items) {
        super(context, R.layout.row_list_cart_list, items);
        this.items = items;
        this.context = context;
        allItems = new ArrayList<>();
        allItems.addAll(items);
    }

    @Override
    public CartItem getItem(int position) {
        // Returns null only when items is null; otherwise List.get applies its usual bounds check
        // to position.
        if(items != null) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public void setRemoveListener(RemoveListener listener) {
        this.removeListener = listener;
    }

    public void setPlusListener(PlusListener listener) {
        this.plusListener = listener;
    }

    public void setMinusListener(MinusListener listener) {
        this.minusListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        if(items != null) {
            return items.size();
        } else {
            return 0;
        }

    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's hashCode widened to long, so two items with equal hash codes
        // get the same id.
        if(items != null) {
            return items.get(position).hashCode();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A null convertView means there is no recycled row, so one is inflated and its children
        // are looked up once. Storing the holder as the tag lets later reuse skip every
        // findViewById call.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.row_list_cart_list, null);
            holder = new CartViewHolder();
            holder.imageView = (RoundedImageView) view.findViewById(R.id.my_cart_img_item_image);
            holder.nameText = (TextView) view.findViewById(R.id.my_cart_txt_item_name);
            holder.priceText = (TextView) view.findViewById(R.id.my_cart_txt_item_price);
            holder.rowLayout = (RelativeLayout) view.findViewById(R.id.my_cart_linear_row);
            holder.quantityText = (TextView) view.findViewById(R.id.my_cart_txt_item_quantity);
            holder.plusButton = (ImageView) view.findViewById(R.id.my_cart_img_item_quantity_plus);
            holder.minusButton = (ImageView) view.findViewById(R.id.my_cart_img_item_quantity_minus);
            holder.removeText = (TextView) view.findViewById(R.id.my_cart_txt_item_remove);
            view.setTag(holder);
        } else {
            holder = (CartViewHolder) view.getTag();
        }

        // Handlers are reattached on every bind because a recycled row still carries closures over
        // the position it showed before. The item id is read from items when the tap happens, not
        // when the row is bound.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, items.get(position).getId());
                }
            }
        });

        // Plus and minus report only the position; changing the quantity and refreshing the row
        // are left to the listener.
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (plusListener != null) {
                    plusListener.onPlus(position);
                }
            }
        });

        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (minusListener != null) {
                    minusListener.onMinus(position);
                }
            }
        });

        holder.removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeListener != null) {
                    removeListener.onRemove(position, items.get(position).getId());
                }
            }
        });

        final CartItem item = items.get(position);
        final String mCurrencySymbol = context.getString(R.string.rupee_symbol);

        holder.nameText.setText(item.getItemName());
        String text = "";
        // getLabelRate must be non-null. Items with unit "weight" show "Kg"; every other unit is
        // appended as stored. Price 40, quantity 1, fraction 5 and unit "weight" gives symbol +
        // "40 - 1.5Kg".
        if (item.getLabelRate().equals("weight")) {
            text = mCurrencySymbol + String.valueOf(item.getItemPrice()) + " - " + String.valueOf(item.getItemQuantity()) + "." + String.valueOf(item.getItemQuantityGm()) + "Kg";
        } else {
            text = mCurrencySymbol + String.valueOf(item.getItemPrice()) + " - " + String.valueOf(item.getItemQuantity()) + "." + String.valueOf(item.getItemQuantityGm()) + item.getLabelRate();
        }
        holder.priceText.setText(text);
        // The quantity is padded with a space on each side; quantity 2 and fraction 25 give " 2.25
        // ".
        text =" " + String.valueOf(item.getItemQuantity()) + "."+ String.valueOf(item.getItemQuantityGm()) + " ";
        holder.quantityText.setText(text);

        // The stored image name is appended unchanged to a fixed base URL.
        String image_path = "https://www.store-host.example/images/" + item.getItemImage();

        // A row layout without this view gets no image. Otherwise Glide crops the picture to fill
        // the view, decodes it at 200x200 and shows the launcher icon while loading and again if
        // the load fails.
        if (holder.imageView != null) {
            Glide.with(context)
                    .load(image_path)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .centerCrop()
                    .override(200, 200)
                    .into(holder.imageView);
        }

        return view;
    }

    /**
     * Caches one row's child views so a recycled row can be rebound without any findViewById
     * lookups.
     */
    static class CartViewHolder {
        RoundedImageView imageView;
        TextView nameText;
        TextView priceText;
        RelativeLayout rowLayout;
        TextView quantityText;
        ImageView plusButton;
        ImageView minusButton;
        TextView removeText;
    }

    /* Notified with the row position and cart item id when a row is tapped. */
    public interface ItemClickListener {
        public void onItemClick(int position, int itemId);
    }

    /* Notified with the row position and item id when the remove label is tapped. */
    public interface RemoveListener {
        public void onRemove(int position, int id);
    }

    /* Notified with the row position when the quantity plus button is tapped. */
    public interface PlusListener {
        public void onPlus(int position);
    }

    /* Notified with the row position when the quantity minus button is tapped. */
    public interface MinusListener {
        public void onMinus(int position);
    }
}

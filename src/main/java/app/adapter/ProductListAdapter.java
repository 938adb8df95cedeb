/*
 * Backs the full product list, with the same row layout and callbacks as the other product
 * adapters plus a name search. filter rebuilds the shown list in place from a snapshot taken at
 * construction and then notifies the view. getView then formats whatever the list holds at that
 * moment. Because the shown list is the one given to ArrayAdapter and to the constructor's caller,
 * filtering changes that caller's list too.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.RoundedImageView;
import com.bumptech.glide.Glide;
import app.model.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductListAdapter extends ArrayAdapter<Product> {
    /**
     * The list currently shown; filter clears and refills it, and because ArrayAdapter holds the
     * same reference, it sees those changes as well.
     */
    List<Product> items = null;
    private Context context;
    /**
     * Full product set captured once in the constructor; filter always draws from it, so products
     * added to items after construction disappear on the next filter call.
     */
    private ArrayList<Product> allItems;
    ViewHolder holder;
    ItemClickListener itemClickListener;
    AddToCartListener addToCartListener;

    public ProductListAdapter(Context context, List<Product> items) {
        super(context, R.layout.row_list_all_product_list, items);
        this.items = items;
        this.context = context;
        allItems = new ArrayList<>();
        allItems.addAll(items);
    }

    // filtering action
    public void filter(String charText) {
        // charText must be non-null. Matching ignores case under the default locale, and an empty
        // query restores every product from the snapshot. Query "App" becomes "app" and matches a
        // product named "Green Apple".
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (Product item : allItems) {
                // Each product name must be non-null, since it is lowercased before the substring
                // test.
                if (item.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(item);
                }
            }
        }
        // Without this call the list view would keep showing the rows from before filtering.
        notifyDataSetChanged();
    }

    @Override
    public Product getItem(int position) {
        if(items != null) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public void setAddToCartListener(AddToCartListener listener) {
        this.addToCartListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        if(items != null) {
            return  items.size();
        } else {
            return 0;
        }

    }

    @Override
    public long getItemId(int position) {
        // The row id is the product's hashCode widened to long, and 0 when items is null.
        if(items != null) {
            return items.get(position).hashCode();
        } else {
            return 0;
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A row is inflated only when none is recycled; its children are found once and kept in
        // the tag for reuse.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            v = vi.inflate(R.layout.row_list_all_product_list, null);
            holder = new ViewHolder();
            holder.imageView = (RoundedImageView) v.findViewById(R.id.row_list_all_product_txt_item_image);
            holder.nameText = (TextView) v.findViewById(R.id.row_list_all_product_txt_item_name);
            holder.oldPriceText = (TextView) v.findViewById(R.id.row_list_all_product_txt_old_price);
            holder.newPriceText = (TextView) v.findViewById(R.id.row_list_all_product_txt_new_price);
            holder.savePriceText = (TextView) v.findViewById(R.id.row_list_all_product_txt_save_price);
            holder.addToCartButton = (Button) v.findViewById(R.id.row_list_all_product_b_add_cart);
            holder.rowLayout = (RelativeLayout) v.findViewById(R.id.row_list_all_product_linear);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Reattached on each bind because positions change after filtering and recycling. The id
        // is read from the filtered items at tap time.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, items.get(position).getId());
                }
            }
        });

        holder.addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addToCartListener != null) {
                    addToCartListener.onAddToCart(position, items.get(position).getId());
                }
            }
        });

        final Product item = items.get(position);
        final String mCurrencySymbol = context.getString(R.string.rupee_symbol);
        final String save = context.getString(R.string.str_list_item_lbl_save_price);
        holder.nameText.setText(item.getName());
        final int p=(item.getNewPrice());
        // Savings equal the old price minus the new price, as a float: old 50 and new 42 give 8.0.
        final float saveP=(item.getOldPrice()-p);

        holder.newPriceText.setText(mCurrencySymbol + String.valueOf(item.getNewPrice()) + ".00");
        holder.oldPriceText.setText(mCurrencySymbol+String.valueOf(item.getOldPrice()) + ".00");
        // The trailing "0" extends the float's one decimal to two, so 8.0 is shown as "8.00" after
        // the save label and the symbol.
        holder.savePriceText.setText(save + " " + mCurrencySymbol+String.valueOf(saveP) + "0");
        // Strike-through is OR-ed into the existing paint flags so they are kept.
        holder.oldPriceText.setPaintFlags(holder.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        String image_path = "https://www.store-host.example/images/" + item.getImage();

        // A layout without this view gets no image. Otherwise the picture is cropped to fill,
        // decoded at 100x100, and replaced by the launcher icon while loading or if the load
        // fails.
        if (holder.imageView != null) {
            Glide.with(context)
                    .load(image_path)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .centerCrop()
                    .override(100, 100)
                    .into(holder.imageView);
        }

        return v;
    }


    /**
     * Caches one row's child views for reuse across recycled rows.
     */
    static class ViewHolder {
        RoundedImageView imageView;
        TextView nameText;
        TextView oldPriceText;
        TextView newPriceText;
        TextView savePriceText;
        Button addToCartButton;
        RelativeLayout rowLayout;
    }

    /* Notified with the row position and product id when a row is tapped. */
    public interface ItemClickListener {
        public void onItemClick(int position, int productid);
    }


    /* Notified with the row position and product id when the add-to-cart button is tapped. */
    public interface AddToCartListener {
        public void onAddToCart(int position, int productid);
    }
}

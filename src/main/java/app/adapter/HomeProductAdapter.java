/*
 * Backs the home screen product list: each Product becomes a row with its name, its current price,
 * its old price struck through, a savings line and an image loaded from a fixed base URL. Taps on
 * the row and on the add-to-cart button are forwarded with the position and the product id.
 * getView inflates or reuses a row whose children are cached in a ViewHolder tag and reattaches
 * both handlers for the current position. It then formats the prices and starts a Glide load with
 * a placeholder, an error image and full disk caching. Count, items and ids come from the list
 * given to the constructor.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.model.Product;

import java.util.ArrayList;
import java.util.List;

public class HomeProductAdapter extends ArrayAdapter<Product> {
    /**
     * The same reference is given to ArrayAdapter, so what the caller puts in this list is what
     * the rows show.
     */
    List<Product> items = null;
    private Context context;
    /**
     * Copy of the list's contents taken at construction; it does not follow later changes to
     * items.
     */
    private ArrayList<Product> allItems;
    ViewHolder holder;
    ItemClickListener itemClickListener;
    AddToCartListener addToCartListener;
    public HomeProductAdapter(Context context, List<Product> items) {
        super(context, R.layout.row_list_home_all_product, items);
        this.items = items;
        this.context = context;
        allItems = new ArrayList<>();
        allItems.addAll(items);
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
            return items.size();
        } else {
            return 0;
        }

    }

    @Override
    public long getItemId(int position) {
        if(items != null) {
            // The row id is the product's hashCode widened to long, and 0 when items is null.
            return items.get(position).hashCode();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Without a recycled row, one is inflated and its children are found once, then kept in
        // the tag so later reuse reads them back directly.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.row_list_home_all_product, null);
            holder = new ViewHolder();
            holder.imageView = (RoundedImageView) view.findViewById(R.id.row_list_home_all_txt_item_image);
            holder.nameText = (TextView) view.findViewById(R.id.row_list_home_all_txt_item_name);
            holder.oldPriceText = (TextView) view.findViewById(R.id.row_list_home_all_txt_old_price);
            holder.newPriceText = (TextView) view.findViewById(R.id.row_list_home_all_txt_new_price);
            holder.savePriceText = (TextView) view.findViewById(R.id.row_list_home_all_txt_save_price);
            holder.addToCartButton = (Button) view.findViewById(R.id.row_list_home_all_b_add_cart);
            holder.rowLayout = (RelativeLayout) view.findViewById(R.id.row_list_home_all_linear);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Reattached on each bind so a recycled row never reports the position it showed before.
        // The product id is read from items at tap time.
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
                if (addToCartListener!=null){
                    addToCartListener.onAddToCart(position,items.get(position).getId());
                }
            }
        });

        final Product item = items.get(position);
        final String mCurrencySymbol = context.getString(R.string.rupee_symbol);
        final String save = context.getString(R.string.str_list_item_lbl_save_price);
        holder.nameText.setText(item.getName());
        final int p=(item.getNewPrice());
        // Savings equal the old price minus the new price, stored as a float; old 120 and new 100
        // give 20.0.
        final float saveP=(item.getOldPrice()-p);
        // Prices are printed as whole numbers with ".00" appended, so 100 shows as the symbol
        // followed by "100.00".
        holder.newPriceText.setText(mCurrencySymbol + String.valueOf(item.getNewPrice()) + ".00");
        holder.oldPriceText.setText(mCurrencySymbol+String.valueOf(item.getOldPrice()) + ".00");
        // The float already prints with one decimal, so appending "0" gives two: 20.0 becomes
        // "20.00", and the line reads save label, space, symbol, amount.
        holder.savePriceText.setText(save + " " + mCurrencySymbol+String.valueOf(saveP) + "0");
        // OR-ing in the strike-through flag keeps the view's other paint flags.
        holder.oldPriceText.setPaintFlags(holder.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        String image_path = "https://www.store-host.example/images/" + item.getImage();

        if (!TextUtils.isEmpty(image_path)) {

                // The placeholder shows while loading, and the launcher icon stands in if the load
                // fails.
                RequestBuilder<Drawable> request = Glide.with(context)
                        .load(image_path)
                        .placeholder(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher);
                request.thumbnail(0.5f);
                // DiskCacheStrategy.ALL keeps both the downloaded data and the decoded image on
                // disk for later binds of the same URL.
                request.diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.imageView);

        }
        return view;
    }


    /**
     * Caches one row's child views so a recycled row is rebound without repeated lookups.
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

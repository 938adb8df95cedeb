/*
 * Backs the new-launches grid on the home screen: each Product becomes a cell with its name, its
 * current price, its old price struck through, a savings line and an image loaded from a fixed
 * base URL. Cell and add-to-cart taps are passed on with the position and the product id. The
 * listener methods are named onItemClick2 and onAddToCart2, so one class can implement these
 * listeners along with HomeProductAdapter's and tell the two sources apart. getView reuses cached
 * child views from the tag, reattaches the handlers and formats the prices before starting the
 * image load.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitia.freshlist.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.model.Product;

import java.util.ArrayList;
import java.util.List;

public class NewLaunchAdapter extends ArrayAdapter<Product> {
    /**
     * The same reference is passed to ArrayAdapter, so changes the caller makes here show up in
     * the grid after a data-set change notification.
     */
    List<Product> items = null;
    private Context context;
    /**
     * Copy of the list's contents at construction; later edits to items leave it unchanged.
     */
    private ArrayList<Product> allItems;
    ViewHolder holder;
    ItemClickListener itemClickListener;
    AddToCartListener addToCartListener;
    public NewLaunchAdapter(Context context, List<Product> items) {
        super(context, R.layout.row_gride_home_new_launches, items);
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
            // The cell id is the product's hashCode widened to long, so products with equal hashes
            // share an id.
            return items.get(position).hashCode();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A missing convertView means a new cell is inflated and its children are resolved once
        // into a ViewHolder kept as the tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.row_gride_home_new_launches, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.row_home_new_launches_img);
            holder.nameText = (TextView) view.findViewById(R.id.row_home_new_launches_txt_name);
            holder.oldPriceText = (TextView) view.findViewById(R.id.row_home_new_launches_txt_old_price);
            holder.newPriceText = (TextView) view.findViewById(R.id.row_home_new_launches_txt_new_price);
            holder.savePriceText = (TextView) view.findViewById(R.id.row_home_new_launches_txt_save_price);
            holder.addToCartButton = (Button) view.findViewById(R.id.row_home_new_launches_b_add_cart);
            holder.rowLayout = (LinearLayout) view.findViewById(R.id.row_home_new_launches_linear);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Both handlers are replaced on every bind so a reused cell reports its current position.
        // The id comes from items when the tap happens.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick2(position, items.get(position).getId());
                }
            }
        });

        holder.addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addToCartListener!=null){
                    addToCartListener.onAddToCart2(position,items.get(position).getId());
                }
            }
        });

        final Product item = items.get(position);
        final String mCurrencySymbol = context.getString(R.string.rupee_symbol);
        final String save = context.getString(R.string.str_list_item_lbl_save_price);
        holder.nameText.setText(item.getName());
        final int p=(item.getNewPrice());
        // Savings are the old price minus the new price, held as a float: old 80 and new 65 give
        // 15.0.
        final float saveP=(item.getOldPrice()-p);
        // Whole-number prices get ".00" appended, so 65 prints as the symbol followed by "65.00".
        holder.newPriceText.setText(mCurrencySymbol + String.valueOf(item.getNewPrice()) + ".00");
        holder.oldPriceText.setText(mCurrencySymbol+String.valueOf(item.getOldPrice()) + ".00");
        // Appending "0" to the float's single decimal gives two places, so 15.0 is shown as
        // "15.00" after the save label and the symbol.
        holder.savePriceText.setText(save + " " + mCurrencySymbol+String.valueOf(saveP) + "0");
        // Adds strike-through without clearing any paint flag already set on the view.
        holder.oldPriceText.setPaintFlags(holder.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        String image_path = "https://www.store-host.example/images/" + item.getImage();

        if (!TextUtils.isEmpty(image_path)) {
            // Shows the launcher icon while loading and again if the load fails.
            RequestBuilder<Drawable> request = Glide.with(context)
                    .load(image_path)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher);
            request.thumbnail(0.5f);
            // With DiskCacheStrategy.ALL, both the fetched data and the decoded image are cached
            // on disk, so rebinding the same URL can skip the network.
            request.diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);
        }

        return view;
    }


    /**
     * Holds a grid cell's child views; the image here is a plain ImageView and the cell root a
     * LinearLayout.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView nameText;
        TextView oldPriceText;
        TextView newPriceText;
        TextView savePriceText;
        Button addToCartButton;
        LinearLayout rowLayout;
    }

    /* Notified with the row position and product id when a row is tapped. */
    public interface ItemClickListener {
        public void onItemClick2(int position, int productid);
    }


    /* Notified with the row position and product id when the add-to-cart button is tapped. */
    public interface AddToCartListener {
        public void onAddToCart2(int position, int productid);
    }
}

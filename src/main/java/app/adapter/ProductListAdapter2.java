/*
 * Shows products in row_list_product_by_category rows with an image, a name, the new price, the
 * struck-through old price and the saving. Recycled rows keep their views in a tagged holder. The
 * count, item and id overrides read the products field. Each bind attaches two click handlers that
 * look up the product at click time. A tap on the row goes to itemClickListener, and a tap on the
 * add-to-cart button goes to cartClickListener, each with the position and the product id. Each
 * callback is registered through its own setter.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitia.freshlist.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.model.Product;

public class ProductListAdapter2 extends ArrayAdapter<Product> {

    private Context context;
    List<Product> products = null;
    /**
     * One holder field shared across rows, reassigned on each getView call.
     */
    ProductViewHolder holder;

    /**
     * Both listeners start null, and each click is dropped until the matching setter has stored a
     * listener.
     */
    OnItemClickListener itemClickListener;
    OnCartClickListener cartClickListener;

    public ProductListAdapter2(Context context, List<Product> products) {
        super(context, R.layout.row_list_product_by_category, products);
        this.products = products;
        this.context = context;
        originalProducts = new ArrayList<>();
        originalProducts.addAll(products);
    }

    static class ProductViewHolder {

        ImageView imgItemImage;
        TextView txtItemName;
        TextView txtItemOldPrice;
        TextView txtItemNewPrice;
        TextView txtItemSavePrice;
        Button bAddToCartItem;
        RelativeLayout linear;
    }

    @Override
    public Product getItem(int position) {
        if (this.products != null) {
            return products.get(position);
        } else {
            return null;
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public interface OnItemClickListener {
        void onItemClick(int position, int id);
    }

    public void setOnCartClickListener(OnCartClickListener cartClickListener) {
        this.cartClickListener = cartClickListener;
    }

    public interface OnCartClickListener {
        void onCartClick(int position, int product_id);
    }

    @Override
    public int getCount() {
        if (this.products != null) {
            return this.products.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row id is the Product's hashCode rather than its getId value.
        if (this.products != null) {
            return this.products.get(position).hashCode();
        } else {
            return 0;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.row_list_product_by_category, null);
            holder = new ProductViewHolder();
            holder.imgItemImage = (ImageView) convertView.findViewById(R.id.row_list_product_by_category_txt_item_image);
            holder.txtItemName = (TextView) convertView.findViewById(R.id.row_list_product_by_category_txt_item_name);
            holder.txtItemOldPrice = (TextView) convertView.findViewById(R.id.row_list_product_by_category_txt_old_price);
            holder.txtItemNewPrice = (TextView) convertView.findViewById(R.id.row_list_product_by_category_txt_new_price);
            holder.txtItemSavePrice = (TextView) convertView.findViewById(R.id.row_list_product_by_category_txt_save_price);
            holder.bAddToCartItem = (Button) convertView.findViewById(R.id.row_list_product_by_category_b_add_cart);
            holder.linear = (RelativeLayout) convertView.findViewById(R.id.row_list_product_by_category_linear);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        // Handlers are set again on every bind so that a recycled row refers to its new position
        // rather than the one it was first built for.
        holder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, products.get(position).getId());
                }
            }
        });
        holder.bAddToCartItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (cartClickListener != null) {
                    cartClickListener.onCartClick(position, products.get(position).getId());
                }
            }
        });

        Product product = products.get(position);

        String currency = context.getString(R.string.rupee_symbol);
        String save = context.getString(R.string.str_list_item_lbl_save_price);

        holder.txtItemName.setText(product.getName());

        // The saving is old price minus new price as a float; for an old price of 120 and a new
        // price of 100 it is 20.0.
        float price_discount = product.getOldPrice() - product.getNewPrice();

        holder.txtItemNewPrice.setText(currency + String.valueOf(product.getNewPrice()) + ".00");
        holder.txtItemOldPrice.setText(currency + String.valueOf(product.getOldPrice()) + ".00");
        // String.valueOf(20.0f) gives "20.0", and the appended "0" turns it into "20.00" after the
        // save label and currency symbol.
        holder.txtItemSavePrice.setText(save + " " + currency + String.valueOf(price_discount) + "0");

        // The strike-through flag is combined with the view's existing paint flags by bitwise OR,
        // so other flags are kept.
        holder.txtItemOldPrice.setPaintFlags(holder.txtItemOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // The product's image path is appended to a fixed store address.
        String imageUrl = "https://www.groceryshop.example/store/" + product.getImage();

        // The image is loaded only if the row layout contains the image view.
        if (holder.imgItemImage != null) {
            Glide
                    .with(context)
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .centerCrop()
                    .override(100, 100)
                    .into(holder.imgItemImage);

        }

        return convertView;
    }

    /**
     * Holds a copy of the products present at construction, separate from the products list that
     * the adapter reads.
     */
    private ArrayList<Product> originalProducts;
}

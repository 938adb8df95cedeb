/*
 * Recycler adapter for the category grid: each CategoryItem becomes a cell with its name and an
 * image fetched from a fixed base URL. Tapping the image sends the position and the category's
 * string id to the listener set through setCategoryClickListener. CategoryViewHolder finds the
 * image and text views once per created cell, and onBindViewHolder refills them and replaces the
 * click handler on each bind.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitia.freshlist.R;
import com.bumptech.glide.Glide;
import app.model.CategoryItem;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private List<CategoryItem> categories;
    private Context context;
    private String baseUrl;
    CategoryClickListener categoryClickListener;
    public CategoryAdapter(Context context, List<CategoryItem> categories) {
        this.context = context;
        this.categories = categories;
        this.baseUrl = baseUrl;
    }

    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against the parent without attaching, so the cell gets the RecyclerView's
        // layout params while RecyclerView itself adds the view.
        View view = inflater.inflate(R.layout.row_gride_category_list,
                parent, false);
        CategoryAdapter.CategoryViewHolder viewHolder = new CategoryAdapter.CategoryViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.CategoryViewHolder holder, final int position) {
        final String name = categories.get(position).getName();
        String image = "https://www.store-host.example/images/" + categories.get(position).getImage();
        holder.nameText.setText(name);
        // Tabs, carriage returns and line feeds are stripped from anywhere in the URL before
        // loading, so an image name stored as "veg.png\n" loads as "veg.png".
        System.out.println( "Image: " + image.replaceAll("(\\r|\\n|\\t)", ""));
        image=image.replaceAll("(\\r|\\n|\\t)", "");
        // On a failed load Glide shows the no_items drawable in place of the image.
        if (!TextUtils.isEmpty(image)) {
            Glide.with(context)
                    .load(image)
                    .error(R.drawable.no_items)
                    .into(holder.imageView);
        }

        // Only the image is clickable. The closure keeps the bound position and reads the id from
        // categories when the tap happens.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryClickListener != null) {
                    categoryClickListener.onCategoryClick(position, categories.get(position).getId());
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids move whenever categories are inserted or removed.
        return i;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameText;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.row_gride_category_list_img);

            nameText = (TextView) itemView.findViewById(R.id.row_gride_category_list_txt);

            LinearLayout rowLayout = (LinearLayout) itemView.findViewById(R.id.row_gride_category_list_linear);
        }
    }

    public void setCategoryClickListener(CategoryClickListener listener) {
        this.categoryClickListener = listener;
    }
    public interface CategoryClickListener {
        public void onCategoryClick(int position, String id);
    }
}

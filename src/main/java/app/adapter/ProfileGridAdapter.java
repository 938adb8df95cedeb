/*
 * Grid adapter for profile menu cells, each pairing a string resource title with a drawable
 * resource icon taken from the same position in two parallel lists. The cell count follows titles,
 * so imageIds needs at least as many entries. getItem returns null and getItemId returns 0, so
 * callers identify cells by position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitia.freshlist.R;

import java.util.List;

public class ProfileGridAdapter extends BaseAdapter{
    private Context context;
    private final List<Integer> titles;
    private final List<Integer> imageIds;

    public ProfileGridAdapter(Context context, List<Integer> titles, List<Integer> imageIds) {
        this.context = context;
        this.imageIds=imageIds;
        this.titles=titles;
    }
    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No holder is kept, so both child views are looked up again on every bind, recycled or
        // not.
        if (convertView == null) {

        	grid = new View(context);
            grid = inflater.inflate(R.layout.row_grid_profile_list, null);
        } else {
            grid = (View) convertView;
        }
        TextView textView = (TextView) grid.findViewById(R.id.row_gride_profile_list_txt);
        ImageView imageView = (ImageView) grid.findViewById(R.id.row_gride_profile_list_img);
        // titles holds resource ids: the Integer unboxes to int and selects setText(int), which
        // shows the string resource rather than the number.
        textView.setText(titles.get(position));
        imageView.setImageResource(imageIds.get(position));
        return grid;
    }

}

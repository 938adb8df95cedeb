/*
 * Supplies a ViewPager with one page per Banner in slides. For each page, instantiateItem inflates
 * a row_slider view and starts an asynchronous image load for the banner's URL through the shared
 * ImageCacheManager loader. It then adds the page to the pager at child index 0. The page view is
 * also the key object, so isViewFromObject compares by equality and destroyItem removes that same
 * view. A tap on a page passes its position to the listener, but only when one is present.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.ImageLoader;
import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.ImageCacheManager;

import java.util.List;

import app.model.Banner;

public class HomeSliderAdapter extends PagerAdapter {

    private Context context;
    private List<Banner> slides;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    /**
     * Package-visible, so code in app.adapter can assign it directly.
     */
    OnSliderClickListener listener;

    public HomeSliderAdapter(Context context, List slides) {
        this.slides = slides;
        this.context = context;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view.equals(o);
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.row_slider, null);
        ImageView imgSlide = itemView.findViewById(R.id.row_home_image);

        Banner slide = slides.get(position);

        imageLoader = ImageCacheManager.getInstance(context).getImageLoader();
        // Shows no_items while the request is pending and the platform alert icon if the load
        // fails.
        imageLoader.get(slide.getImageUrl(), ImageLoader.getImageListener(imgSlide, R.drawable.no_items, android.R.drawable.ic_dialog_alert ));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSliderClick(position, view);
                }
            }
        });

        ((ViewPager) container).addView(itemView, 0);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    public interface OnSliderClickListener {
        void onSliderClick(int position, View view);
    }
}

/*
 * Inflates one item_fullscreen_preview_page per MediaItem when the ViewPager asks for it, adds the
 * page to the container, and removes it again in destroyItem. The page view itself is the key
 * object, which isViewFromObject checks by identity. The share and delete buttons report their
 * page index to the action listener, which is called without a null check, so it has to be set
 * before a button is tapped.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.model.MediaItem;
import cas.happy.birthday.photo.frames.R;

/** Full-screen pages of the saved photos, each with share and delete buttons. */
public class ImageGalleryAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<MediaItem> items;
    private ImageGalleryActionListener actionListener;

    public interface ImageGalleryActionListener {
        void onShare(View v, int position);

        void onDelete(View v, int position);
    }

    public ImageGalleryAdapter(Context context, ArrayList<MediaItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setActionListener(ImageGalleryActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public MediaItem getItem(int position) {
        // An index out of range, such as -1 or a position left over after a deletion, gives null
        // instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_fullscreen_preview_page, container, false);
        ImageView image = page.findViewById(R.id.imv_fullscreen_page);
        Picasso.get().load(Uri.parse(items.get(position).getUri())).fit().centerInside().into(image);
        // The captured position stays correct only because the pages are rebuilt whenever
        // notifyDataSetChanged runs.
        page.findViewById(R.id.imb_fullscreen_page_share).setOnClickListener(v -> actionListener.onShare(v, position));
        page.findViewById(R.id.imb_fullscreen_page_delete).setOnClickListener(v -> actionListener.onDelete(v, position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt after a change, so a deleted photo's page goes. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

/*
 * Builds each pack's page from item_shop_preview on demand, loads the pack's thumbUrl into the
 * large image and shows the sticker's name. The tag gives every page a lookup key derived from its
 * position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import cas.happy.birthday.photo.frames.R;

import com.fennolor.art.studio.sticker.Sticker;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One large preview page per pack, tagged "preview" + position, with its download/use button
 * (txt_preview_download) and a close button.
 */
public class StickerPreviewAdapter extends PagerAdapter {

    public interface StickerClickListener {
        void onStickerClick(View v, Sticker sticker, int position);

        void onClose(View v);
    }

    private final Context context;
    private final List<Sticker> stickers;
    private final boolean isFrame;
    private StickerClickListener clickListener;

    public StickerPreviewAdapter(Context context, List<Sticker> stickers, boolean isFrame) {
        this.context = context;
        this.stickers = stickers;
        this.isFrame = isFrame;
    }

    public void setClickListener(StickerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return stickers == null ? 0 : stickers.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_shop_preview, container, false);
        page.setTag("preview" + position);
        final Sticker sticker = stickers.get(position);
        ImageView image = page.findViewById(R.id.imv_preview_sticker);
        // Frames are scaled to fill the view while keeping their ratio; stickers only shrink when
        // they are too large and otherwise keep their own size.
        image.setScaleType(isFrame ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_INSIDE);
        Picasso.get().load(sticker.thumbUrl).into(image);
        ((TextView) page.findViewById(R.id.txt_preview_name)).setText(sticker.getName());
        TextView button = page.findViewById(R.id.txt_preview_download);
        // Status 1 offers a download, using the video variant when requiresVideo is true; every
        // other status shows "use".
        button.setText(sticker.getStatus() != 1 ? context.getString(R.string.use)
                : context.getString(sticker.requiresVideo() ? R.string.download_watch_video : R.string.download));
        button.setOnClickListener(v -> {
            // The sticker and position are captured when the page is built, and the default
            // getItemPosition keeps existing pages unchanged when the list changes.
            if (clickListener != null) clickListener.onStickerClick(v, sticker, position);
        });
        page.findViewById(R.id.rtl_preview_sticker_close).setOnClickListener(v -> {
            // A tap that arrives before setClickListener has run is dropped.
            if (clickListener != null) clickListener.onClose(v);
        });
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
}

/*
 * Builds one collage bitmap from the media store ids and orientations in the intent, then offers
 * to save it. compose lays the photos out in a near-square grid 1200 pixels wide, drawing each
 * centre-cropped square inside its cell with an 8-pixel margin. save writes the JPEG and then,
 * after the interstitial, opens SaveActivity with the saved URI and the ad flags.
 */
package com.fennolor.art.studio.collage;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennolor.art.studio.activity.SaveActivity;
import com.photo.frame.ads.AdManager;

import cas.happy.birthday.photo.frames.R;
import imaging.BitmapLoader;
import utils.AdHelper;

/**
 * Composes the photos picked in the gallery ("photo_id_list", media store ids, turned by
 * "photo_orientation_list") into one collage: a square grid, each photo centre-cropped into its
 * cell. Save stores it as the editor stores its images and opens the save screen.
 */
public class CollageArtActivity extends AppCompatActivity {
    private static final int WIDTH = 1200;
    private static final int GAP = 8;
    private Bitmap collage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_art);
        collage = compose(getIntent().getLongArrayExtra("photo_id_list"),
                getIntent().getIntArrayExtra("photo_orientation_list"));
        ((ImageView) findViewById(R.id.imv_collage_art_preview)).setImageBitmap(collage);
        findViewById(R.id.btn_collage_art_save).setOnClickListener(v -> save());
        findViewById(R.id.imb_collage_art_back).setOnClickListener(v -> finish());
    }

    private Bitmap compose(long[] ids, int[] orientations) {
        // With 5 photos, columns = ceil(sqrt 5) = 3 and rows = (5+2)/3 = 2, so the grid fills row
        // by row and leaves the last row partly empty.
        int columns = (int) Math.ceil(Math.sqrt(ids.length));
        int rows = (ids.length + columns - 1) / columns;
        // Integer division: with 3 columns each cell is 400, giving a 1200x800 bitmap; with 7
        // columns it is 171, leaving a 3-pixel white strip on the right.
        int cell = WIDTH / columns;
        Bitmap result = Bitmap.createBitmap(WIDTH, cell * rows, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < ids.length; i++) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[i]);
            // orientations is read by the same index as ids, and each photo is decoded with cell*2
            // as its size argument (800 for a 400 cell). A photo that fails to decode leaves its
            // cell white.
            Bitmap photo = BitmapLoader.decodeUri(this, uri, orientations[i], cell * 2);
            if (photo == null) {
                continue;
            }
            // Centre crop: a 1000x600 photo gives side 600, left 200 and top 0, which keeps the
            // middle square.
            int side = Math.min(photo.getWidth(), photo.getHeight());
            int left = (photo.getWidth() - side) / 2;
            int top = (photo.getHeight() - side) / 2;
            int x = (i % columns) * cell;
            int y = (i / columns) * cell;
            // Photo 4 of 5 with 3 columns lands at x=400, y=400, and is drawn into 408..792 on
            // both axes, a 384-pixel square; FILTER_BITMAP_FLAG smooths the scaling.
            canvas.drawBitmap(photo, new Rect(left, top, left + side, top + side),
                    new Rect(x + GAP, y + GAP, x + cell - GAP, y + cell - GAP), paint);
        }
        return result;
    }

    private void save() {
        // The timestamp file name keeps saves from colliding; a null URI means the save failed,
        // and nothing else happens.
        final Uri uri = BitmapLoader.saveBitmap(this, collage, System.currentTimeMillis() + ".jpg",
                "/" + getString(R.string.directory), false);
        if (uri == null) {
            return;
        }
        // The next screen opens only inside the callback, so it follows the interstitial; the last
        // argument is the premium flag.
        AdManager.showInterstitial(this, () -> {
            startActivity(new Intent(this, SaveActivity.class)
                    .putExtra("imagePath", uri.toString())
                    .putExtra("is_save_image", true)
                    .putExtra("folder", getString(R.string.directory))
                    .putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ")
                    .putExtra("should_show_ads", !AdHelper.isPremium(this))
                    .putExtra("show_inter_ad", true));
            // RESULT_OK tells the caller that a collage was saved before this screen closes.
            setResult(RESULT_OK);
            finish();
        }, AdHelper.isPremium(this));
    }
}

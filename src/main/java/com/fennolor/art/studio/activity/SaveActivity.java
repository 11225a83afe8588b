/*
 * Shows an image passed as a URI string in "imagePath", scaled to a size limit from ScreenUtils,
 * and shares it as a JPEG. Share writes the bitmap to a temp file and sends it through a chooser
 * with the concatenated text. The banner shows only when "should_show_ads" is set, and leaving the
 * screen goes through AdManager's interstitial.
 */
package com.fennolor.art.studio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.photo.frame.ads.AdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.store.ScreenUtils;
import cas.happy.birthday.photo.frames.R;
import imaging.BitmapLoader;

/**
 * Shows a saved (editor, collage) or picked (instant share) image and shares it: the image is
 * written to a temp file that other apps open through the FileProvider. A saved image names its
 * folder. Ads show only when "should_show_ads" says so.
 */
public class SaveActivity extends AppCompatActivity {
    private Bitmap image;
    private String shareText;
    private boolean showInterAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        Intent intent = getIntent();
        // The bitmap can be null when decoding fails; share then does nothing.
        image = BitmapLoader.decodeUri(this, Uri.parse(intent.getStringExtra("imagePath")),
                intent.getIntExtra("orientationImage", 0), ScreenUtils.getMaxSize(this, 1, 1500f));
        ((ImageView) findViewById(R.id.imv_save_preview)).setImageBitmap(image);
        String saveMessage = intent.getStringExtra("saveMessage");
        // The share text is "twitter_message" followed by "saveMessage", or by nothing when
        // saveMessage is absent.
        shareText = intent.getStringExtra("twitter_message") + (saveMessage != null ? saveMessage : "");

        TextView message = findViewById(R.id.txt_save_message);
        if (intent.getBooleanExtra("is_save_image", false)) {
            message.setText(getString(R.string.save_image_message, intent.getStringExtra("folder")));
        } else {
            message.setVisibility(View.GONE);
        }
        boolean showAds = intent.getBooleanExtra("should_show_ads", false);
        // Both extras must be true for the exit interstitial; without should_show_ads,
        // show_inter_ad has no effect.
        showInterAd = showAds && intent.getBooleanExtra("show_inter_ad", false);
        FrameLayout banner = findViewById(R.id.fml_save_banner);
        if (showAds) {
            AdManager.showBanner(this, banner, 1);
        } else {
            banner.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_save_share).setOnClickListener(v -> share());
        findViewById(R.id.imb_save_back).setOnClickListener(v -> onBackPressed());
    }

    private void share() {
        if (image == null) {
            return;
        }
        // Each share writes to the same name "share.jpg" in the share folder, so a new share
        // replaces the file from the last one.
        File file = ScreenUtils.createTempImageFile("share.jpg", this, "/share", "");
        // JPEG at quality 95; try-with-resources closes the stream even when compress or the write
        // fails. On an IOException, a toast is shown and no intent is sent.
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Toast.makeText(this, R.string.no_share_intent, Toast.LENGTH_LONG).show();
            return;
        }
        // The read-URI flag lets the receiving app open the provider URI, which it could not read
        // otherwise.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, ScreenUtils.getFileUri(this, file, false))
                .putExtra(Intent.EXTRA_TEXT, shareText)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share"));
    }

    /** An interstitial may show on the way out. */
    @Override
    public void onBackPressed() {
        // The real back navigation runs as the callback handed to AdManager; the last argument is
        // false only when showInterAd is true.
        AdManager.showInterstitial(this, SaveActivity.super::onBackPressed, !showInterAd);
    }
}

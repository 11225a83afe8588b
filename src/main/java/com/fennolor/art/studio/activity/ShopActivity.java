/*
 * Hosts the sticker or frame shop fragment and reports to its caller what happened there. onCreate
 * picks frame or sticker items from ProductCatalog.catalogue using the is_frame_shop extra, then
 * adds the fragment under the tag ShopFragmentTag, or shows the one already restored under that
 * tag. Listener calls from the shop record a chosen sticker name or a completed download.
 * sendResult turns these into a RESULT_OK intent before the activity closes, whether the user
 * picks a sticker, triggers the fragment's back listener or presses the back key.
 */
package com.fennolor.art.studio.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cas.happy.birthday.photo.frames.R;

import app.filter.StickerShopFragment;
import app.store.ProductCatalog;

import com.fennolor.art.studio.sticker.Sticker;
import com.fennolor.art.studio.sticker.StickerListener;

import java.util.ArrayList;

public class ShopActivity extends AppCompatActivity implements StickerListener {
    /**
     * Set when a sticker whose status is not 1 is chosen; null or empty means nothing was chosen.
     */
    private String usedStickerName;
    /**
     * Becomes true on any download or pack change and is never reset, so the caller learns of it
     * even if the user leaves without choosing.
     */
    private boolean isDownloadCompleted;
    private StickerShopFragment shopFragment;

    /**
     * sendResult runs before finish() because the result is delivered when the activity finishes.
     */
    private void removeFragmentAndFinish(final StickerShopFragment shopFragment) {
        getSupportFragmentManager().beginTransaction().remove(shopFragment).commit();
        sendResult();
        finish();
    }

    /**
     * Leaves the result untouched when there was neither a download nor a recorded name, so the
     * caller gets the default canceled result. Example: a download followed by leaving the shop
     * gives RESULT_OK with is_use_sticker null and is_download_completed true.
     */
    private void sendResult() {
        if (isDownloadCompleted || (usedStickerName != null && !usedStickerName.equals(""))) {
            setResult(RESULT_OK,
                    new Intent().putExtra("is_use_sticker", usedStickerName)
                            .putExtra("is_download_completed", isDownloadCompleted));
        }
    }

    @Override
    public void onStickerSelected(Sticker sticker, int position) {
        // Status 1 only previews the item in the fragment; any other status counts as a choice and
        // closes the shop. The field is used first, and the fragment is looked up by tag only when
        // the field is null.
        if (sticker.getStatus() == 1) {
            if (shopFragment != null) {
                shopFragment.showPreviewThumb(position);
            } else {
                StickerShopFragment shopFragment = (StickerShopFragment)getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
                if (shopFragment != null) {
                    shopFragment.showPreviewThumb(position);
                }
            }
        } else {
            usedStickerName = sticker.getName();
            if (shopFragment != null) {
                removeFragmentAndFinish(shopFragment);
            } else {
                StickerShopFragment shopFragment = (StickerShopFragment)getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
                if (shopFragment != null) {
                    removeFragmentAndFinish(shopFragment);
                }
            }
        }
    }

    @Override
    public void onStickerDownloaded(int position) {
        isDownloadCompleted = true;
        if (shopFragment != null) {
            shopFragment.updateCurrentPreview(position);
        } else {
            StickerShopFragment shopFragment = (StickerShopFragment)getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
            if (shopFragment != null) {
                shopFragment.updateCurrentPreview(position);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first say. When it is visible and its onBackPressed returns true,
        // the key is consumed there and the activity stays open.
        StickerShopFragment appStoreFragment = (StickerShopFragment)getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
        if (appStoreFragment != null && appStoreFragment.isVisible()) {
            if (!appStoreFragment.onBackPressed()) {
                sendResult();
                super.onBackPressed();
            }
        } else {
            sendResult();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop);

        boolean isFrameShop = false;
        Intent intent = getIntent();
        if (intent != null) {
            isFrameShop = getIntent().getBooleanExtra("is_frame_shop", false);
        }

        // A fragment restored under the tag is reused and only shown, so a recreated activity does
        // not add a second shop fragment.
        shopFragment = (StickerShopFragment)getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
        if (shopFragment == null) {
            ArrayList items;

            if (isFrameShop) {
                items = (ArrayList)ProductCatalog.catalogue.getFrameShopItems();
            } else {
                items = (ArrayList)ProductCatalog.catalogue.getStickerShopItems();
            }

            shopFragment = StickerShopFragment.newInstance(isFrameShop,
                    ProductCatalog.catalogue.getFrameList(),
                    ProductCatalog.catalogue.getStickerList(),
                    items);
            // The back listener closes the shop by the same path as choosing a sticker, so the
            // result is still sent.
            shopFragment.setBackListener(new StickerShopFragment.OnBackListener() {
                @Override
                public void onBack() {
                    removeFragmentAndFinish(shopFragment);
                }
            });
            getSupportFragmentManager().beginTransaction().add(R.id.fml_shop_fragment_container, shopFragment, "ShopFragmentTag").commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(shopFragment).commit();
        }
    }

    /**
     * Counted as a completed download for the result; the fragment then preloads pages for the
     * named pack.
     */
    @Override
    public void onStickerPackChanged(String name) {
        isDownloadCompleted = true;
        if (shopFragment != null) {
            shopFragment.preloadPages(name);
        } else {
            StickerShopFragment shopFragment = (StickerShopFragment)getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
            if (shopFragment != null) {
                shopFragment.preloadPages(name);
            }
        }
    }
}

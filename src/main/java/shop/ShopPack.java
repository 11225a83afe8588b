/*
 * A plain holder for the four catalogue lists. The getters return the very list objects passed in,
 * so changes made through a getter or by the original owner are seen by everyone.
 */
package shop;

import com.fennolor.art.studio.sticker.Sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop catalogue loaded from the packs server: sticker packs, frame packs and the online
 * types that become the shop's tabs.
 */
public class ShopPack {
    private final ArrayList<Sticker> stickerList;
    private final ArrayList<Sticker> frameList;
    private final List<String> stickerShopItems;
    private final List<String> frameShopItems;

    /**
     * Stores the lists as given, with no copying and no null checks.
     */
    public ShopPack(ArrayList<Sticker> stickerList, ArrayList<Sticker> frameList,
                    List<String> stickerShopItems, List<String> frameShopItems) {
        this.stickerList = stickerList;
        this.frameList = frameList;
        this.stickerShopItems = stickerShopItems;
        this.frameShopItems = frameShopItems;
    }

    public ArrayList<Sticker> getStickerList() {
        return stickerList;
    }

    public ArrayList<Sticker> getFrameList() {
        return frameList;
    }

    public List<String> getStickerShopItems() {
        return stickerShopItems;
    }

    public List<String> getFrameShopItems() {
        return frameShopItems;
    }
}

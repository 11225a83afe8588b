/*
 * Holds the favourite stickers as process-wide static state that any screen can read or replace;
 * favoriteItems is null and favoritesEnabled is false until some code assigns them.
 */
package data;

import java.util.List;

/** The user's favourite stickers, shown first on the home screen's favourites list. */
public class FavoriteStore {
    public static List<Favorite> favoriteItems;
    public static boolean favoritesEnabled;

    /** A favourite: a sticker pack and the sticker's position in it. */
    public static class Favorite {
        /**
         * Immutable: both values are fixed at construction.
         */
        private final String stickerName;
        private final int stickerPosition;

        public Favorite(String stickerName, int stickerPosition) {
            this.stickerName = stickerName;
            this.stickerPosition = stickerPosition;
        }

        public String getStickerName() {
            return stickerName;
        }

        public int getStickerPosition() {
            return stickerPosition;
        }
    }
}

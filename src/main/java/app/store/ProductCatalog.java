/*
 * Keeps app-wide static state for the store: a list of accepted file extensions, a selected pack
 * value, a catalogue state value, the loaded ShopPack catalogue, and the product id lists for two
 * themes.
 */
package app.store;

import java.util.ArrayList;

import shop.ShopPack;

public class ProductCatalog {
    public static final String[] fileExtensions = {"bin"};

    /**
     * All fields are static and unsynchronised, so every caller shares a single value of each.
     */
    public static int selectedPack;
    public static int catalogueState;
    public static ShopPack catalogue;

    /**
     * ProductIds for packs with frames for Family theme
     */
    public static ArrayList<String> familyProductIds = new ArrayList<String>() {{
        // Filled by an instance initialiser in an anonymous ArrayList subclass; the public list
        // stays mutable, so any code can add or remove ids at runtime.
        add("family.photo.frames_01");
        add("family.photo.frames_02");
        add("family.photo.frames_03");
        add("family.photo.frames_04");
        add("family.photo.frames_05");
        add("family.photo.frames_06");
        add("family.photo.frames_07");
        add("family.photo.frames_08");
        add("family.photo.frames_09");
        add("family.photo.frames_10");
    }};

    /**
     * ProductIds for packs with frames for Birthday theme
     */
    public static ArrayList<String> birthdayProductIds = new ArrayList<String>() {{
        add("happy_birthday_photo_frames_inapp_1");
        add("happy_birthday_photo_frames_inapp_2");
        add("happy_birthday_photo_frames_inapp_3");
        add("happy_birthday_photo_frames_inapp_4");
        add("happy_birthday_photo_frames_inapp_5");
        add("happy_birthday_photo_frames_inapp_6");
        add("happy_birthday_photo_frames_inapp_7");
        add("happy_birthday_photo_frames_inapp_8");
        add("happy_birthday_photo_frames_inapp_9");
        add("happy_birthday_photo_frames_inapp_10");
    }};

}

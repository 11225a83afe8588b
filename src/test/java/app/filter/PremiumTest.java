/*
 * Drives MainActivity through Robolectric. startHome sets catalogueState to 2, builds the activity
 * and drains the main looper before the test looks at it. open clicks a home button, drains the
 * looper and returns the view of the fragment found under the given tag, and click does the same
 * for a button inside that view. Purchases are observed through BillingClient's static hooks:
 * testAddProduct offers a product, testLaunchedProductId gives the last purchase flow started, and
 * testReportPurchase delivers a purchase. Premium is read back through AdHelper, from the same
 * preferences the app writes.
 */
package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.social.ui.FragmentRouter;
import app.store.ProductCatalog;
import cas.happy.birthday.photo.frames.R;
import utils.AdHelper;

/**
 * The premium screens as the home screen opens them, over the billing stand-in: it answers unpaid,
 * offers only what a test adds and reports a purchase only when a test does.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private MainActivity main;

    /** The home screen with its session ready (the catalogue answered). */
    private static MainActivity startHome(Intent intent) {
        // 2 is the value StartupLoader publishes after a failed load. Setting it before setup
        // gives the home screen a finished load state.
        ProductCatalog.catalogueState = 2;
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Drains work posted during setup, such as fragment transactions, before the test inspects
        // the screen.
        idle();
        return home;
    }

    private void startHome() {
        main = startHome(null);
    }

    private static Fragment nativeAdSlot(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.rlt_main_ads_native);
    }

    private static void idle() {
        // Robolectric's paused main looper runs posted work only when told to, so every UI step
        // here is followed by this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View open(int homeButton, String tag) {
        main.findViewById(homeButton).performClick();
        idle();
        // The fragment is looked up only after idling, so pending transactions have already run.
        return fragment(tag).getView();
    }

    private Fragment fragment(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(View screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    @Test
    public void unpaidDialogShowsNoPlanBuysNothingAndClosesWithoutRestart() {
        startHome();
        View dialog = open(R.id.imb_main_buy_premium, "BuyPremiumDialogFragment");
        // With no product offered, all three plan rows stay hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_premium_week).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_premium_month).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_premium_year).getVisibility());
        click(dialog, R.id.btn_buy_premium_subscribe);
        click(dialog, R.id.button1);
        // Neither subscribe nor numbered button 1 starts a purchase flow while nothing is offered.
        assertNull(BillingClient.testLaunchedProductId());
        assertFalse(AdHelper.isPremium(main));

        click(dialog, R.id.btn_buy_premium_dialog_cancel);
        assertNull(fragment("BuyPremiumDialogFragment"));
        // Closing the dialog without a purchase starts no activity, unlike the purchase case
        // below.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void offeredPlansShowPricesAndSubscribeBuysTheSelectedPlan() {
        BillingClient.testAddProduct("remove_ad_monthly", "subs", "$4.99");
        BillingClient.testAddProduct("remove_ad_yearly", "subs", "$29.99");
        startHome();
        View dialog = open(R.id.imb_main_buy_premium, "BuyPremiumDialogFragment");
        TextView description = dialog.findViewById(R.id.txt_premium_price_des);
        // Only monthly and yearly are offered, so the week row stays hidden while the month row
        // shows its price.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_premium_week).getVisibility());
        assertEquals("$4.99", ((TextView) dialog.findViewById(R.id.txt_premium_price_month)).getText().toString());
        // The monthly plan is selected when the dialog opens, so its price fills the description.
        assertEquals("1 week trial then at $4.99/month", description.getText().toString());

        // Choosing the yearly row rewrites the description and makes subscribe launch the yearly
        // product.
        click(dialog, R.id.ll_premium_year);
        assertEquals("1 week trial then at $29.99/year", description.getText().toString());
        click(dialog, R.id.btn_buy_premium_subscribe);
        assertEquals("remove_ad_yearly", BillingClient.testLaunchedProductId());
    }

    @Test
    public void numberedButtonBuysItsFamilySubscription() {
        BillingClient.testAddProduct("family.photo.frames_03", "subs", "$1.99");
        startHome();
        // Numbered button 3 launches the offered product whose id ends in _03.
        click(open(R.id.imb_main_buy_premium, "BuyPremiumDialogFragment"), R.id.button3);
        assertEquals("family.photo.frames_03", BillingClient.testLaunchedProductId());
    }

    @Test
    public void reportedPurchaseTurnsPremiumOnAndTheRestartedHomeHasNoAds() {
        startHome();
        // An unpaid home screen holds the native ad fragment; the restarted premium home at the
        // end does not.
        assertNotNull(nativeAdSlot(main));
        View dialog = open(R.id.imb_main_buy_premium, "BuyPremiumDialogFragment");
        // The purchase arrives while the dialog is open, and idling lets the app's listener store
        // premium.
        BillingClient.testReportPurchase();
        idle();
        assertTrue(AdHelper.isPremium(main));

        click(dialog, R.id.btn_buy_premium_dialog_cancel);
        // Cancel after a purchase starts MainActivity again with CLEAR_TOP, so the home is rebuilt
        // with premium applied.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The restart intent is fed back through startHome to build that new home.
        assertNull(nativeAdSlot(startHome(restart)));
    }

    @Test
    public void withoutBillingTheScreensSaySoAndHidePrices() {
        startHome();
        ((MainApplication) main.getApplication()).billingClient = null;
        View dialog = open(R.id.imb_main_buy_premium, "BuyPremiumDialogFragment");
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_premium_price).getVisibility());
        assertEquals("Cannot connect to Google Play Billing. Please try again!", ShadowToast.getTextOfLatestToast());
        View shop = open(R.id.imb_main_rate, "ShopInappFragment");
        // The in-app shop opened by the rate button hides its prices as well.
        assertEquals(View.GONE, shop.findViewById(R.id.ll_premium_price).getVisibility());
    }

    @Test
    public void rateButtonOpensInAppPacksThatBuyAndClose() {
        BillingClient.testAddProduct("happy_birthday_photo_frames_inapp_2", "inapp", "$0.99");
        startHome();
        View shop = open(R.id.imb_main_rate, "ShopInappFragment");
        click(shop, R.id.button2);
        // Button 2 launches the one offered in-app pack.
        assertEquals("happy_birthday_photo_frames_inapp_2", BillingClient.testLaunchedProductId());
        click(shop, R.id.button1);
        // After button 1 the last launched id is still the pack from button 2.
        assertEquals("happy_birthday_photo_frames_inapp_2", BillingClient.testLaunchedProductId());

        click(shop, R.id.btn_buy_premium_dialog_cancel);
        assertNull(fragment("ShopInappFragment"));
        // Closing the shop starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void infoScreenShowsTheDescriptionAndCloses() {
        startHome();
        // The info screen is opened through FragmentRouter into the home's fragment container, not
        // from a home button.
        FragmentRouter.showBuyPremium(main, R.id.fml_main_make_meme_fragment);
        idle();
        View info = fragment("BuyPremiumFragment").getView();
        // The expected text is the description resource formatted with the app title.
        assertEquals(main.getString(R.string.buy_premium_description, main.getString(R.string.main_title)),
                ((TextView) info.findViewById(R.id.txt_buy_premium_description)).getText().toString());
        click(info, R.id.imv_buy_premium_close);
        assertNull(fragment("BuyPremiumFragment"));
    }
}

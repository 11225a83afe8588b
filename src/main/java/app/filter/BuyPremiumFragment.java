/*
 * Shows a premium information screen with a styled title, a description whose placeholder is
 * filled with the app's main title, and a close button. Premium status is recorded when the view
 * is created. On close, if premium has become active since then, MainActivity is restarted with
 * clear-top before the fragment removes itself.
 */
package app.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.store.ScreenUtils;
import utils.AdHelper;
import cas.happy.birthday.photo.frames.R;

import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.activity.MainActivity;

public class BuyPremiumFragment extends Fragment {
    private FragmentActivity activity;

    /**
     * Snapshot of premium status at view creation, compared in closeDialog to detect a purchase
     * made meanwhile.
     */
    private boolean isPremium;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View buyPremiumFragmentView = inflater.inflate(R.layout.fragment_buy_premium, container, false);
        activity = getActivity();
        MainApplication app = (MainApplication) activity.getApplication();

        isPremium = AdHelper.isPremium(activity);

        TextView titleText = buyPremiumFragmentView.findViewById(R.id.txt_fragment_buy_premium_title);
        ScreenUtils.applyTitleFont(getActivity(), titleText);
        // Close Button
        buyPremiumFragmentView.findViewById(R.id.imv_buy_premium_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        // Description Text
        TextView txtDes = (TextView) buyPremiumFragmentView.findViewById(R.id.txt_buy_premium_description);
        // The buy_premium_description string must contain a format placeholder, which receives the
        // main_title string.
        txtDes.setText(String.format(getString(R.string.buy_premium_description), getString(R.string.main_title)));

        return buyPremiumFragmentView;
    }

    /**
     * Always returns true; the fragment removes itself with a committed transaction on the host's
     * support fragment manager.
     */
    public boolean closeDialog() {
        if (!isPremium && AdHelper.isPremium(activity)) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        return true;
    }
}

/*
 * Hosts the frame or sticker shop as tabbed StickerShopPageFragment pages, all fed the same frame
 * and sticker lists from the arguments set by newInstance. setupPages builds the tabs, and
 * setupPager tracks the selected tab in currentPage and refreshes pages on selection when needed.
 * Preview calls act on whichever page currentPage names. A back press closes an open preview
 * thumbnail first, and otherwise goes to the OnBackListener set by the host.
 */
package app.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cas.happy.birthday.photo.frames.R;

import com.fennolor.art.studio.sticker.Sticker;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.photo.frame.ads.AdManager;

import utils.AdHelper;

import java.util.ArrayList;
import java.util.List;

import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import app.store.ProductCatalog;

import app.social.ui.FragmentRouter;

public class StickerShopFragment extends Fragment{

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerItemAdapter pagerAdapter;
    /**
     * Positions that need refreshList on their next selection; preloadPages fills this list.
     */
    private List<Integer> stalePages;
    private OnBackListener backListener;
    /**
     * Position of the selected tab, updated in onPageSelected; before any change it is 0, the
     * "All" page.
     */
    private int currentPage = 0;
    private ArrayList<Sticker> frameList;
    private ArrayList<Sticker> stickerList;
    private boolean isFrameShop;

    public StickerShopFragment() {

    }

    /**
     * onCreateView reads these arguments without a null check, so this fragment must be created
     * through this method.
     */
    public static StickerShopFragment newInstance(boolean isFrameShop, ArrayList<Sticker> frameList,
                                                  ArrayList<Sticker> stickerList, ArrayList<String> types) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("shop_type", isFrameShop);
        bundle.putParcelableArrayList("frame_list", frameList);
        bundle.putParcelableArrayList("sticker_list", stickerList);
        bundle.putStringArrayList("type_list", types);
        StickerShopFragment fragment = new StickerShopFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens the thumbnail preview at the given position over the display list of the selected
     * page, passing along whether this is the frame shop.
     */
    private void showPreview(int position) {
        if(pagerAdapter == null) return;
        StickerShopPageFragment fragment = (StickerShopPageFragment)
                pagerAdapter.getPage(currentPage);
        if(fragment == null) return;
        FragmentRouter.showPreviewThumbnail(getActivity(), R.id.fml_preview_thumb_fragment,
                fragment.getDisplayList(), position, isFrameShop);
    }

    /**
     * The tab order is fixed: "All" (type 0), "New" (type 2), one type-3 page per entry of types
     * titled by that entry, and "Downloaded" (type 1) last. Each page gets its own bundle carrying
     * the shared lists and the frame flag.
     */
    private void setupPages(boolean isFrameShop, ArrayList<String> types) {
        stalePages = new ArrayList<>();
        FragmentPagerItems pages = new FragmentPagerItems(getActivity());

        Bundler bundle = new Bundler();
        bundle.putInt("type", 0);
        bundle.putBoolean("is_frame", isFrameShop);
        bundle.putParcelableArrayList("frame_list", frameList);
        bundle.putParcelableArrayList("sticker_list", stickerList);

        pages.add(FragmentPagerItem.of("All ", StickerShopPageFragment.class, bundle.get()));

        bundle = new Bundler();
        bundle.putInt("type", 2);
        bundle.putBoolean("is_frame", isFrameShop);
        bundle.putParcelableArrayList("frame_list", frameList);
        bundle.putParcelableArrayList("sticker_list", stickerList);

        pages.add(FragmentPagerItem.of("New ", StickerShopPageFragment.class, bundle.get()));

        // Without a catalogue a toast is shown, the host is notified, the activity is finished,
        // and the method returns before the adapter is built.
        if(ProductCatalog.catalogue == null){
            Toast.makeText(getActivity(),
                    getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
            if(backListener != null)
                backListener.onBack();
            getActivity().finish();
            return;
        }

        for (String type : types) {
            bundle = new Bundler();
            bundle.putInt("type", 3);
            bundle.putString("online_type", type);
            bundle.putBoolean("is_frame", isFrameShop);
            bundle.putParcelableArrayList("frame_list", frameList);
            bundle.putParcelableArrayList("sticker_list", stickerList);
            pages.add(FragmentPagerItem.of(type, StickerShopPageFragment.class, bundle.get()));
        }

        bundle = new Bundler();
        bundle.putInt("type", 1);
        bundle.putBoolean("is_frame", isFrameShop);
        bundle.putParcelableArrayList("frame_list", frameList);
        bundle.putParcelableArrayList("sticker_list", stickerList);
        pages.add(FragmentPagerItem.of("Downloaded ", StickerShopPageFragment.class, bundle.get()));

        pagerAdapter = new FragmentPagerItemAdapter(getActivity().getSupportFragmentManager(), pages);
    }

    private void setupPager() {
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // The Downloaded page rebuilds its items on every selection. Any other page
                // refreshes only if it was marked stale, and the mark is cleared so it refreshes
                // once.
                currentPage = position;
                StickerShopPageFragment page = (StickerShopPageFragment)
                        pagerAdapter.getPage(position);
                if (page != null) {
                    if(page.getType() == 1){
                        page.showDownloadedItems();
                    } else if (stalePages.contains(position)) {
                        stalePages.remove(Integer.valueOf(position));
                        page.refreshList();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View viewFrag = inflater.inflate(R.layout.fragment_sticker_shop, parent, false);
        tabLayout = (SmartTabLayout) viewFrag.findViewById(R.id.stl_fragment_sticker_shop);
        viewPager = (ViewPager) viewFrag.findViewById(R.id.vpg_fragment_sticker_shop);
        // Chooses between the frame shop and the sticker shop; the same flag also goes to every
        // page and to the preview.
        isFrameShop = getArguments().getBoolean("shop_type");
        TextView header = (TextView) viewFrag.findViewById(R.id.txt_fragment_shop_header);
        if(isFrameShop){
            header.setText(getString(R.string.frame_shop_header));
        } else {
            header.setText(getString(R.string.sticker_shop_header));
        }

        frameList = getArguments().getParcelableArrayList("frame_list");
        stickerList = getArguments().getParcelableArrayList("sticker_list");
        ArrayList<String> types = getArguments().getStringArrayList("type_list");
        ImageButton btnBack = (ImageButton) viewFrag.findViewById(R.id.imb_shop_fragment_header_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setupPages(isFrameShop, types);
        setupPager();

        // Premium users get no banner; for everyone else the container is passed to
        // AdManager.showBanner.
        FrameLayout footerAdContainer = (FrameLayout) viewFrag.findViewById(R.id.ll_shop_a);
        if (AdHelper.isPremium(getActivity())) {
            footerAdContainer.setVisibility(View.GONE);
        } else {
            AdManager.showBanner(getActivity(), footerAdContainer, 1);
        }

        return viewFrag;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Marks every page but the last as stale; the last page is Downloaded, which refreshes on
     * every selection anyway.
     */
    public void preloadPages(String type) {
        if(pagerAdapter == null) return;
        for(int i = 0; i < pagerAdapter.getCount() - 1; i++){
            if(!stalePages.contains(i)){
                stalePages.add(i);
            }
        }
    }

    /**
     * Returns true when the press was consumed, either by closing a visible preview thumbnail or
     * by passing it to backListener; false tells the caller to handle back itself.
     */
    public boolean onBackPressed(){
        PreviewThumbnailFragment previewThumbnail = FragmentRouter.findPreviewThumbnail(getActivity());
        if(previewThumbnail != null && previewThumbnail.isVisible()){
            previewThumbnail.closeViewer();
            return true;
        }
        if(backListener != null) {
            backListener.onBack();
            return true;
        }
        return false;
    }

    public void showPreviewThumb(int position) {
        showPreview(position);
    }

    public interface OnBackListener{
        public void onBack();
    }

    public void setBackListener(OnBackListener listener) {
        backListener = listener;
    }

    /**
     * Refreshes one item on the selected page; does nothing until the adapter exists and that
     * page's fragment has been created.
     */
    public void updateCurrentPreview(int position) {
        if(pagerAdapter == null) return;
        StickerShopPageFragment fragment = (StickerShopPageFragment)
                pagerAdapter.getPage(currentPage);
        if(fragment == null) return;
        fragment.refreshItem(position);
    }
}

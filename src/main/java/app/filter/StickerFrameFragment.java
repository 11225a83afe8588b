/*
 * Builds a tabbed sticker picker with one page per usable sticker folder on disk, followed by the
 * default and bundled sticker groups, each page shown by a StickerPageFragment. loadStickerPages
 * walks the sticker folder, prunes invalid packs and appends pages, keeping the page list,
 * stickerItems and nextId in step. As a result, page position N, id N and stickerItems.get(N)
 * describe the same page. setupPager attaches the adapter and sends page selection to
 * onPageChanged, which reloads pages listed in stalePages. reloadStickers rebuilds everything,
 * keeps the current tab by its title, marks every page stale and restores the tab strip's scroll
 * after layout.
 */
package app.filter;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cas.happy.birthday.photo.frames.R;

import com.fennolor.art.studio.sticker.BundledStickers;
import com.fennolor.art.studio.sticker.Sticker;
import com.fennolor.art.studio.sticker.StickerCategory;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import data.DefaultStickers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.StickerPage;

import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import app.store.ProductCatalog;
import app.store.ScreenUtils;

public class StickerFrameFragment extends Fragment {

    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private FragmentPagerItemAdapter pagerAdapter;
    /**
     * Source of each page, indexed by page position; onPageChanged uses it to reload a stale page
     * from its folder path or from its sticker id list.
     */
    private List<StickerPage> stickerItems;
    /**
     * Position of the page whose title or category matched the requested name, or -1 while none
     * has matched.
     */
    private int selectedIndex = -1;
    private int nextId = 0;
    /**
     * Page positions whose content must be reloaded the next time they are selected.
     */
    private List<Integer> stalePages;
    private String selectedName;
    private int selectedPosition;

    public StickerFrameFragment() {}

    /**
     * Appends one page per sticker-id group, titled by the category at the same index. A page
     * whose category name equals requestedCatagory becomes the selected page and gets
     * selectedPosition as the item to pre-select. Dark-background categories also pass a
     * background colour to their page.
     */
    private void addStickerGroups(int[][] stickerGroups, StickerCategory[] categories, FragmentPagerItems pages,
                                  String requestedCatagory) {
        if (stickerGroups == null) return;
        for (int groupIndex = 0; groupIndex < stickerGroups.length; groupIndex++) {
            Bundler bundle = new Bundler();
            bundle.putIntArray("sticker_list", stickerGroups[groupIndex]);
            stickerItems.add(new StickerPage(stickerGroups[groupIndex]));
            bundle.putInt("id", nextId);

            // categories must line up index for index with stickerGroups.
            if (requestedCatagory != null && requestedCatagory.equals(categories[groupIndex].name)) {
                selectedIndex = nextId;
                bundle.putInt("click_item", selectedPosition);
            }

            if (categories[groupIndex].isDarkBackground()) {
                bundle.putInt("bg_color", ContextCompat.getColor(getActivity(),
                        R.color.sticker_background_dark_theme));
            }

            pages.add(FragmentPagerItem.of(categories[groupIndex].name, StickerPageFragment.class, bundle.get()));
            nextId++;
        }
    }

    /**
     * Adds a page for a sticker folder. The tab title is the folder name with each "%20" turned
     * into a space, and the requested category is compared against that title, not against the raw
     * name.
     */
    private void addFolderItem(List<String> pageNames, File file, FragmentPagerItems pages,
                               String requestedCatagory) {
        pageNames.add(file.getName());
        Bundler bundle = new Bundler();
        bundle.putString("path", file.getAbsolutePath());
        stickerItems.add(new StickerPage(file.getAbsolutePath()));
        bundle.putInt("id", nextId);
        String title = file.getName().replaceAll("%20", " ");
        bundle.putString("title", title);
        pages.add(FragmentPagerItem.of(title, StickerPageFragment.class, bundle.get()));
        if (requestedCatagory != null && requestedCatagory.equals(title)) {
            selectedIndex = nextId;
            // When a sticker name was requested, its index in the folder's listing, sorted by
            // String order, becomes the item to pre-select; without a match no click_item is set.
            if (!TextUtils.isEmpty(selectedName)) {
                String[] info = file.list();
                Arrays.sort(info);
                for (int k = 0; k < info.length; k++) {
                    if (info[k].equals(selectedName)) {
                        bundle.putInt("click_item", k);
                        break;
                    }
                }
            }
        }
        nextId++;
    }

    /**
     * With no catalogue or no sticker list loaded, every folder is allowed; otherwise only folders
     * whose name equals a catalogue sticker's name are allowed.
     */
    private boolean isAllowedFolder(String folder) {

        if (ProductCatalog.catalogue == null ||
                ProductCatalog.catalogue.getStickerList() == null)
            return true;
        for (Sticker sticker : ProductCatalog.catalogue.getStickerList()) {
            if (sticker.getName().equals(folder)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads a page only the first time it is selected after being marked stale, clearing the
     * mark first. If the adapter has created the page fragment, it refills from its folder path
     * when one is set, or from its sticker ids otherwise. refreshAdapter then pushes the new list
     * to its grid.
     */
    private void onPageChanged(int pageNumber) {
        if (stalePages.contains(pageNumber)) {
            stalePages.remove(Integer.valueOf(pageNumber));
            StickerPageFragment stickerPageFragment = (StickerPageFragment) pagerAdapter.getPage(pageNumber);
            if (stickerPageFragment != null) {
                StickerPage item = stickerItems.get(pageNumber);
                if (item.getPath() != null && !item.getPath().equals("")) {
                    stickerPageFragment.loadFolder(item.getPath(), "");
                } else {
                    stickerPageFragment.loadStickerIds(item.getStickerIds());
                }
                stickerPageFragment.refreshAdapter();
            }
        }
        currentPage = pageNumber;
    }

    /**
     * Rebuilds all pages from scratch, resetting stickerItems and nextId so ids start again at 0.
     * Folder pages come first in listFiles order, then the default groups, then the bundled
     * groups.
     */
    private void loadStickerPages(String name){
        FragmentPagerItems pages = new FragmentPagerItems(getActivity());
        List<String> pageNames = new ArrayList<>();
        stickerItems = new ArrayList<>();
        nextId = 0;
        File stickerRoot = ScreenUtils.getFolder(getActivity(), "/s/", "");
        File[] files = stickerRoot.listFiles();
        for (int index = 0; index < files.length; index++) {
            // The "Troll" folder needs just one entry and skips the catalogue and pack checks; any
            // other folder must be allowed by the catalogue and hold more than one entry.
            if (files[index].isDirectory() && files[index].getName().equals("Troll")
                    && files[index].listFiles().length > 0) {
                addFolderItem(pageNames, files[index], pages, name);
            } else if (files[index].isDirectory()
                    && isAllowedFolder(files[index].getName()) && files[index].listFiles().length > 1)  {

                // A folder that fails ScreenUtils.isValidPack is not shown; it is deleted from
                // disk together with its sibling "<folder>.dat" file.
                boolean isUnlocked = ScreenUtils.isValidPack(files[index]);
                if (isUnlocked) {
                    addFolderItem(pageNames, files[index], pages, name);
                }
                else {
                    // Remove the invalid folder together with its ".dat" file
                    ScreenUtils.deleteFolder(files[index].getAbsolutePath());
                    File config = new File(files[index].getAbsolutePath() + ".dat");
                    if (config.exists()) config.delete();
                }
            }
        }
        addStickerGroups(DefaultStickers.getStickerGroups(), DefaultStickers.getCategories(getActivity()), pages, name);
        addStickerGroups(BundledStickers.getStickerGroups(), BundledStickers.getCategories(getActivity()), pages, name);
        pagerAdapter = new FragmentPagerItemAdapter(getActivity().getSupportFragmentManager(), pages);
    }

    /**
     * The pager starts on page 0, so only a matched page beyond it needs setCurrentItem.
     */
    private void setupPager() {
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        if (selectedIndex > 0) viewPager.setCurrentItem(selectedIndex);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflator.inflate(R.layout.fragment_sticker_frame, parent, false);
        tabLayout = (SmartTabLayout) v.findViewById(R.id.stl_fragment_sticker_frame);
        viewPager = (ViewPager) v.findViewById(R.id.vpg_fragment_sticker_frame);
        String name = null;
        if (getArguments() != null) {
            name = getArguments().getString("selectedSticker", null);
            selectedPosition = getArguments().getInt("selectedStickerPos", -1);
            selectedName = getArguments().getString("name", null);
        }
        stalePages = new ArrayList<>();
        loadStickerPages(name);
        setupPager();
        return v;
    }

    /**
     * @param page The position of the pager item
     * @param item The position of the content item
     * @return the itemView of the content item
     */
    public View getItemView(int page, int item) {
        // Returns null when the adapter has not created that page's fragment yet.
        StickerPageFragment stickerPageFragment = (StickerPageFragment) pagerAdapter.getPage(page);
        if (stickerPageFragment != null) {
            return stickerPageFragment.getItemView(item);
        }
        return null;
    }

    /**
     * Moves to the first page whose tab title equals name exactly; a null, empty or unmatched name
     * leaves the pager where it is.
     */
    public void selectPageByName(String name){
        if(name == null || name.equals(""))
            return;
        for(int i = 0 ; i < pagerAdapter.getCount() ; i++){
            if(name.equals(pagerAdapter.getPageTitle(i).toString())){
                viewPager.setCurrentItem(i);
                return;
            }
        }
    }

    int currentPage;
    public void reloadStickers() {
        // The current tab's title is passed as the requested name, so the rebuilt pager lands on
        // the same page, matched by folder title or category name.
        int currentItem = viewPager.getCurrentItem();
        String text = pagerAdapter.getPageTitle(currentItem).toString();
        loadStickerPages(text);

        // The tab strip's scroll is saved before setupPager replaces its tabs, and restored once
        // the new tabs have been laid out.
        int savedScrollY = tabLayout.getScrollY();
        int savedScrollX = tabLayout.getScrollX();
        ViewTreeObserver vto = tabLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself, so it runs only for the first layout after this
                    // reload; removeGlobalOnLayoutListener is the older name used below API 16.
                    tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Every page is marked stale because existing page fragments still hold their old
                // lists; each one reloads when next selected.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    if (!stalePages.contains(i)) {
                        stalePages.add(i);
                    }
                }

                int newPage = viewPager.getCurrentItem();
                // setupPager has put the pager on the tab matched by title, and that page is
                // reloaded.
                onPageChanged(newPage);

                tabLayout.scrollTo(savedScrollX, savedScrollY);
            }
        });

        setupPager();
    }

    public void refreshPage() {
    }
}

/*
 * Reads its arguments once, when the view is first built, filters the chosen source list by type
 * into displayList, and shows it through an OverlayAdapter in a vertical list. Taps go to the
 * host's StickerListener. On the type 1 page a delete removes the stored pack and then tells the
 * host. The host refreshes the page later through refreshItem, refreshList or showDownloadedItems,
 * and updateEmptyState keeps the empty notice in step with the adapter.
 */
package app.filter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import cas.happy.birthday.photo.frames.R;

import com.fennolor.art.studio.sticker.Sticker;
import com.fennolor.art.studio.sticker.StickerListener;

import app.store.ScreenUtils;
import binding.BaseStickerBinding;
import decoration.ListSpacingDecoration;
import adapter.OverlayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the sticker/frame list. "is_frame" picks frame_list or sticker_list as the source,
 * and "type" picks which of its items are shown.
 */
public class StickerShopPageFragment extends Fragment {

    private BaseStickerBinding binding;
    private StickerListener stickerListener;

    private Activity activity;
    private int type;
    private OverlayAdapter adapter;
    private boolean isFrame;
    /**
     * For type 0 this is the same list object as the source, so items added to or removed from it
     * change the source list as well.
     */
    private List<Sticker> displayList;
    /**
     * Both lists are kept even though only one of them feeds this page, because
     * showDownloadedItems rebuilds from whichever one isFrame selects.
     */
    private List<Sticker> frameList;
    private List<Sticker> stickerList;


    /**
     * Never returns null. Before the view is built this is a fresh empty list, so changes made to
     * it reach no adapter.
     */
    public List<Sticker> getDisplayList() {
        if (displayList == null) return new ArrayList<>();
        return displayList;
    }

    public int getType() {
        return type;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host may not implement StickerListener. In that case the listener stays null and the
        // select and change callbacks are skipped.
        try {
            stickerListener = (StickerListener) context;
        } catch (ClassCastException e) {
            // ignore
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here so that the adapter, the layout manager and the path building all use the
        // same activity later.
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (binding == null) {
            // The binding is built only once. Later calls return the same root without reading the
            // arguments again.
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sticker_frame_pager, container, false);
            // Without arguments nothing below runs, so the adapter stays null and the refresh
            // methods do nothing.
            if (getArguments() != null) {
                type = getArguments().getInt("type", 0);
                isFrame = getArguments().getBoolean("is_frame", false);
                frameList = getArguments().getParcelableArrayList("frame_list");
                stickerList = getArguments().getParcelableArrayList("sticker_list");
                // With type 0, a missing list reaches the adapter as null, which counts as zero
                // items and so shows the empty notice.
                List<Sticker> list = isFrame ? frameList : stickerList;

                displayList = new ArrayList<>();
                // 0 shows all items, 1 only status 2, 2 only locked items, and 3 only items whose
                // online type equals "online_type". Any other value leaves the list empty.
                if (type == 0) {
                    // The source list is assigned directly rather than copied here.
                    displayList = list;
                } else if (type == 1) {
                    for (Sticker fr : list) {
                        // Status 2 is the same state that showDownloadedItems selects, and
                        // deleteDownload turns it back to 1.
                        if (fr.getStatus() == 2)
                            displayList.add(fr);
                    }
                } else if (type == 2) {
                    displayList = filterLocked(list);
                } else if (type == 3) {
                    String onlineType = getArguments().getString("online_type", "");
                    displayList = filterByOnlineType(list, onlineType);
                }

                // The adapter holds displayList itself rather than a copy, so removeItem also
                // removes the item from displayList.
                adapter = new OverlayAdapter(displayList, activity, R.layout.item_sticker_shop);
                // Only the type 1 page runs in delete mode. Its callback deletes the stored file
                // and drops the item from this page.
                if (type == 1) {
                    adapter.setDeleteMode(true);
                    adapter.setOnDeleteListener((sticker, position) -> deleteDownload(sticker, position));
                }

                // With selection off, a tap only reports the item and no row stays highlighted.
                adapter.setShowSelection(false);
                adapter.setOnItemClickListener(new OverlayAdapter.OverlaySelectListener() {
                    @Override
                    public void onSelected(Sticker sticker, int position) {
                        if (stickerListener != null) {
                            stickerListener.onStickerSelected(sticker, position);
                        }
                    }
                });

                adapter.setTextBinder(new OverlayAdapter.OverlayTextBinder() {
                    @Override
                    public void bindText(Sticker sticker, OverlayAdapter.OverlayViewHolder holder) {
                        // Status 1 offers a download, with a video variant when requiresVideo is
                        // set. Status 2 and any other status show "use".
                        if (sticker.getStatus() == 2) {
                            holder.getActionText()
                                    .setText(getString(R.string.use));
                        } else if (sticker.getStatus() == 1) {
                            if (sticker.requiresVideo()) {
                                holder.getActionText()
                                        .setText(getString(R.string.download_watch_video));
                            } else {
                                holder.getActionText()
                                        .setText(getString(R.string.download));
                            }
                        } else {
                            holder.getActionText()
                                    .setText(getString(R.string.use));
                        }
                    }
                });

                // Truncated to whole pixels; the same value is the spacing passed to the
                // decoration below.
                int paddingRecycler = (int) getResources().getDimension(R.dimen.padding_main_frame_list);

                // setHasFixedSize tells RecyclerView that adapter changes do not alter the size of
                // the list view itself.
                binding.recyclerView.setHasFixedSize(true);
                binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                ListSpacingDecoration spacingDecoration = new ListSpacingDecoration(
                        paddingRecycler, 1);
                spacingDecoration.setIncludeEdge(false);
                binding.recyclerView.addItemDecoration(spacingDecoration);
                binding.recyclerView.setAdapter(adapter);

                // Checked once here so that an empty filter result shows the notice straight away.
                updateEmptyState();
            }

        }

        return binding.getRoot();
    }

    /**
     * Must run after every change to the adapter's contents. It shows the empty notice when the
     * adapter holds no items and hides it otherwise.
     */
    private void updateEmptyState() {
        // adapter is used without a null check, so this must only run on pages that were built
        // with arguments.
        int count = adapter.getItemCount();
        if (count <= 0) {
            // Show empty list Notice
            binding.emptyLayout.setVisibility(View.VISIBLE);
            // The animation loops at 1.8 times its size until cancelAnimation stops it once items
            // are back.
            binding.emptyAnimation.setAnimation("em.json");
            binding.emptyAnimation.loop(true);
            binding.emptyAnimation.setScale(1.8f);
            binding.emptyAnimation.playAnimation();
        } else {
            binding.emptyLayout.setVisibility(View.GONE);
            binding.emptyAnimation.cancelAnimation();
        }
    }

    public void refreshItem(int position) {
        if (adapter != null) {
            // Redraws a single row only; the list contents stay the same and the empty notice is
            // not checked again.
            adapter.notifyItemChanged(position);
        }
    }

    public void refreshList() {
        if (adapter != null) {
            // Redraws every row from the current list but leaves the empty notice as it was.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This rebuilds from the full source list, not from displayList. Any status 2 item appears
     * here even if this page's type had filtered it out.
     */
    public void showDownloadedItems() {
        List<Sticker> originList = isFrame ? frameList : stickerList;
        List<Sticker> list = new ArrayList<>();
        // For example, a type 2 page holding locked A (status 2) and locked B (status 1), with an
        // unlocked C (status 2) in the source, shows A and C afterwards.
        for (Sticker fr : originList) {
            if (fr.getStatus() == 2)
                list.add(fr);
        }
        // The adapter now holds this new list, so displayList no longer matches what is shown, and
        // removeItem edits the new list instead.
        adapter.setItems(list);
        adapter.notifyDataSetChanged();

        updateEmptyState();
    }

    // Filter List

    // return a list of items that are locked
    private List<Sticker> filterLocked(List<Sticker> list) {
        List<Sticker> newList = new ArrayList<>();
        for (Sticker fr : list) {
            // Only the lock state decides, whatever the status.
            if (fr.isLocked()) {
                newList.add(fr);
            }
        }
        return newList;
    }

    // return a list of items of the given online type
    private List<Sticker> filterByOnlineType(List<Sticker> list, String onlineType) {
        List<Sticker> newList = new ArrayList<>();
        for (Sticker fr : list) {
            // With no "online_type" argument the key is empty, so only items whose online type is
            // also empty match.
            if (fr.getOnlineType().equals(onlineType)) {
                newList.add(fr);
            }
        }
        return newList;
    }

    /**
     * The item's file is deleted from "/f/" for frames or "/s/" for stickers. Its status is reset
     * to 1 so it shows as a download again. It is then removed at its adapter position before the
     * empty state and listener are updated.
     */
    private void deleteDownload(Sticker sticker, int position) {
        // The sticker's name is the only key used to find the stored pack.
        String path = ScreenUtils.buildPath(activity,
                (isFrame ? "/f/" : "/s/") + sticker.getName(), "", false);
        ScreenUtils.deleteFile(path);
        // Set before the removal, so a later rebuild from the source list no longer counts this
        // item as downloaded.
        sticker.setStatus(1);
        // position comes from the holder at tap time; removeItem drops the item from the adapter's
        // list, which is displayList unless showDownloadedItems has replaced it.
        adapter.removeItem(position);
        updateEmptyState();
        if (stickerListener != null) {
            // The host hears the pack name only after the page has already updated itself.
            stickerListener.onStickerPackChanged(sticker.getName());
        }
    }

}

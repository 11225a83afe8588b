/*
 * Hosts a photo-effect editor that lays a pattern layer and a texture layer over a source bitmap
 * and delivers the rendered copy to a ResultCallback. Two horizontal lists, one for textures and
 * one for overlays, write their selections into an EffectParams; each change runs refreshAll or
 * pickFromAdapters, which starts a background ProcessTask. The task copies the source, blends the
 * pattern with blendLayers, draws the texture with applyOverlay, then hands the result back on the
 * main thread. The host must supply the source with setSourceBitmap and a callback before any
 * render runs. A snapshot in originalParams lets cancel and back restore the settings that were in
 * place when the controls opened.
 */
package app.filter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.EffectAdapter;
import app.social.ui.EffectParams;
import app.social.ui.EffectUtil;
import app.store.ScreenUtils;
import cas.happy.birthday.photo.frames.R;
import android.os.AsyncTask;

/**
 * Panel visibility lives in a ViewSwitcher, where child 0 shows the controls and child 1 hides
 * them. Which control page is visible lives in a ViewFlipper that showPage animates.
 */
public class FilterFragment extends Fragment {

    public static Paint grayPaint;
    public static Paint sepiaPaint;
    /**
     * Set true in onPreExecute and cleared when a render ends or is skipped.
     */
    boolean processing;
    public EffectParams params;
    EffectAdapter textureAdapter;
    EffectAdapter overlayAdapter;
    TextView label;
    Button[] tabButtons;
    ProcessTask processTask;
    Activity activity;
    Context context;
    /**
     * Settings captured before each button action, except cancel; revertChanges restores them.
     */
    EffectParams originalParams = new EffectParams();

    static boolean clearCacheOnDestroy;
    int currentPage = 0;
    ViewFlipper controlFlipper;
    private ViewSwitcher switcher;
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideInRight;
    private Animation slideOutRight;
    public ProgressDialog progressDialog;
    private Bitmap sourceBitmap;
    ResultCallback callback;
    EffectUtil.FinishListener finishCallback;
    /**
     * Stays true through the first showPage call in onActivityCreated, so the page listener is not
     * told about the initial page.
     */
    private boolean firstLoad = true;
    int imageWidth;
    /**
     * Passed to both adapters as the thumbnail size.
     */
    private int thumbSize = 1000;

    int imageHeight;
    /**
     * Render target, reused across renders until setSourceBitmap clears it.
     */
    Bitmap resultBitmap;
    Bitmap cachedBitmap;

    /**
     * Chooses how blendLayers scales the pattern: true stretches it to the photo's exact size,
     * false scales it evenly to cover the photo.
     */
    private boolean fitMode;
    private boolean showNavigation;
    private RelativeLayout changeStyleLayout;
    private Button styleButton;
    private boolean useResourceBitmap;
    private int resourceIndex;
    /**
     * Lets ProcessTask render and deliver results even when the fragment is not added to an
     * activity.
     */
    private boolean forceRender;
    FullEffectFragment.PageListener pageListener;
    EffectUtil.ReadyListener readyCallback;
    /**
     * Shared by every pattern blend, so the transparency seek bar's alpha applies to each later
     * render.
     */
    private Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Makes the first tap on the light button preset an overlay only once per fragment instance.
     */
    private boolean firstChange = true;

    EffectUtil.EffectChangeListener effectCallback;

    /**
     * Looks up the two tab buttons on the first call and caches them, so the view must exist by
     * then. Index 0 or 1 copies that tab's caption into the label; a negative index leaves the
     * label unchanged.
     */
    private void updateLabel(int showIndex) {
        if (tabButtons == null) {
            tabButtons = new Button[2];

            tabButtons[0] = (Button) getView().findViewById(R.id.button_light);
            tabButtons[1] = (Button) getView().findViewById(R.id.button_texture);

        }
        if (showIndex >= 0) {
            label.setText(tabButtons[showIndex].getText());
        }
    }

    /**
     * An index above the adapter's limit, unless the global override flag is set, only notifies
     * effectCallback and does not render. For example, with limit 5, index 7 fires the callback,
     * while index 3 reads both selections and renders.
     */
    class TextureChangeListener implements EffectAdapter.IndexChangeListener  {

        @Override
        public void onIndexChanged(int index) {
            if(!EffectUtil.overrideThreshold && index > textureAdapter.limit)
            {
                notifyEffectChanged();
            } else {
                pickFromAdapters();
            }
        }
    }

    /**
     * Records a selection without rendering.
     */
    class TextureSelectListener implements EffectAdapter.IndexSelectListener  {

        @Override
        public void onIndexSelected(int index) {
            params.textureIndex = index;
        }
    }

    class OverlayChangeListener implements EffectAdapter.IndexChangeListener  {

        @Override
        public void onIndexChanged(int index) {
            if (!EffectUtil.overrideThreshold && index > overlayAdapter.limit) {
                notifyEffectChanged();
            } else {
                pickFromAdapters();
            }
        }
    }

    class OverlaySelectListener implements EffectAdapter.IndexSelectListener {

        @Override
        public void onIndexSelected(int index) {
            params.overlayIndex = index;
        }
    }

    /**
     * Does nothing when the current settings already match the snapshot, which avoids a redundant
     * render. Otherwise it restores the snapshot, moves both lists' highlights to match, and
     * renders again.
     */
    private void revertChanges() {
        if(params.differsFrom(originalParams))
        {
            params.copyFrom(originalParams);

            textureAdapter.setSelected(params.textureIndex);
            overlayAdapter.setSelected(params.overlayIndex);

            startProcessing();
        }
    }

    /**
     * Both adapters share colours, thumbnail size and screen density and differ only in their id
     * arrays and listeners. The final two calls highlight the saved indices, so params must
     * already exist when this runs.
     */
    private void setupRecyclerViews()
    {

        textureAdapter = new EffectAdapter(EffectUtil.textureIds, new TextureChangeListener()
                , R.color.white_fa, R.color.red_main, thumbSize
                , EffectUtil.getDensity(activity));

        textureAdapter.setSelectListener(new TextureSelectListener());

        overlayAdapter = new EffectAdapter(EffectUtil.overlayIds, new OverlayChangeListener()
                , R.color.white_fa, R.color.red_main, thumbSize
                , EffectUtil.getDensity(activity));

        overlayAdapter.setSelectListener(new OverlaySelectListener());


        RecyclerView tRecycler = (RecyclerView) getView().findViewById(R.id.texture_RecyclerView);


        LinearLayoutManager layoutManager
                = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        tRecycler.setLayoutManager(layoutManager);
        tRecycler.setAdapter(textureAdapter);

        tRecycler.setItemAnimator(new DefaultItemAnimator());



        RecyclerView oRecycler = (RecyclerView) getView().findViewById(R.id.overlay_RecyclerView);


        LinearLayoutManager olayoutManager
                = new LinearLayoutManager(context);
        olayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        oRecycler.setLayoutManager(olayoutManager);
        oRecycler.setAdapter(overlayAdapter);

        oRecycler.setItemAnimator(new DefaultItemAnimator());

        textureAdapter.setSelected(params.textureIndex);
        overlayAdapter.setSelected(params.overlayIndex);
    }


    /**
     * Rebuilds both static paints on each call. The sepia paint derives each output colour channel
     * from a weighted mix of the input's red, green and blue. The gray paint sets saturation to
     * zero, which leaves only luminance.
     */
    public static void createFilters() {
        sepiaPaint = new Paint();
        ColorMatrix sepiaMatrix = new ColorMatrix();

        float[] mat = new float[] {
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1
        };

        sepiaMatrix.set(mat);
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(sepiaMatrix));

        grayPaint = new Paint();
        ColorMatrix grayMatrix = new ColorMatrix();
        grayMatrix.setSaturation(0);
        grayPaint.setColorFilter(new ColorMatrixColorFilter(grayMatrix));
    }


    /**
     * Order matters here: params is restored first, from saved state, then from arguments, and
     * otherwise created fresh, because setupRecyclerViews reads it. The switcher, flipper,
     * animations and label must all be assigned before showPage uses them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            params = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
        } else if (getArguments() != null){
            params = getArguments().getParcelable(getString(R.string.effect_parameter_bundle_name));

        }
        if (params == null) {
            params = new EffectParams();
        }

        context = getActivity();
        activity = getActivity();
        createFilters();
        setupRecyclerViews();
        switcher = (ViewSwitcher) getView().findViewById(R.id.viewswitcher);
        controlFlipper = (ViewFlipper) getView().findViewById(R.id.control_container);





        slideInLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);

        label = (TextView) getView().findViewById(R.id.lib_current_adjustmen_label);


        showPage(currentPage);


        // Overrides the child 0 that showPage just selected, so the controls start hidden.
        switcher.setDisplayedChild(1);
        updateLabel(currentPage);
        if(finishCallback != null)
        {
            finishCallback.onFinish();
        }
        if(readyCallback != null)
        {
            readyCallback.onReady();
        }




        // From here on, showPage reports page changes to the page listener.
        firstLoad = false;

    }
    /**
     * Clearing resultBitmap makes the next render allocate a fresh copy sized to the new source,
     * instead of drawing into a bitmap sized for the old one. This must be called before
     * startProcessing, because the task reads sourceBitmap without a null check.
     */
    public void setSourceBitmap(Bitmap bitmap)
    {
        sourceBitmap = bitmap;
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();
        resultBitmap = null;
    }

    /**
     * Also frees the cached bitmap's pixel memory, unless it was already recycled.
     */
    public void setSourceAndRecycle(Bitmap bitmap) {
        setSourceBitmap(bitmap);

        if(cachedBitmap != null && !cachedBitmap.isRecycled())
        {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();
    }
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
    public interface ResultCallback {
        void onResult(Bitmap resultBitmap);
    }
    public void setForceRender(boolean forceRender) {
        this.forceRender = forceRender;
    }


    public void setPageListener(FullEffectFragment.PageListener pageListener) {
        this.pageListener = pageListener;
    }
    public void setLoadListener(FullEffectFragment.LoadListener loadListener) {

    }

    /**
     * clearCacheOnDestroy is static, so setting it on any instance makes every later instance
     * clear EffectUtil's cache when it is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(clearCacheOnDestroy)
            EffectUtil.clearCache(this.getActivity());
        progressDialog = null;
    }


    /**
     * When resource is true, ProcessTask loads the pattern through loadResourceBitmap with
     * resourceIdx, and the overlay index is ignored.
     */
    public void setResource(boolean resource, int resourceIdx) {
        useResourceBitmap = resource;
        resourceIndex = resourceIdx;

    }
    /**
     * Copies field by field into the existing params object, so params must already be set by
     * onActivityCreated or attach. The new values are then rendered at once.
     */
    public void setParams(EffectParams params) {
        this.params.copyFrom(params);
        refreshAll();
    }
    /**
     * The null checks let this run before setupRecyclerViews has built the adapters.
     */
    void syncAdapters()
    {
        if(textureAdapter != null)
            textureAdapter.setSelected(params.textureIndex);
        if(overlayAdapter != null)
            overlayAdapter.setSelected(params.overlayIndex);

    }

    /**
     * setShowNavigation and fitMode must be set before the view is created, because they are read
     * only here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.horizontal_fragment_filter, container, false);
        LinearLayout navigationLayout = rootView.findViewById(R.id.ll_fragment_effect_navigation);
        if (showNavigation) {
            navigationLayout.setVisibility(View.VISIBLE);
        }
        else {
            navigationLayout.setVisibility(View.GONE);
        }
        styleButton = rootView.findViewById(R.id.btn_filter_change_style);
        changeStyleLayout = rootView.findViewById(R.id.rlt_filter_change_style);
        SeekBar transparencySeekBar = rootView.findViewById(R.id.skb_filter_transparent);
        ScreenUtils.styleSeekBar(activity, transparencySeekBar);
        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Applies alpha only when the thumb is released, so a drag causes one render rather
            // than one per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setAlpha(seekBar.getProgress());

            }
        });
        if (fitMode) {
            styleButton.setText("Fit");
        } else {
            styleButton.setText("Scale");
        }
        return rootView;
    }

    /**
     * Moves the switcher to the controls and then animates the flipper toward the target page. The
     * slide direction depends on where the flipper currently is. For example, going from child 0
     * to page 1 slides in from the right, while going from child 4 to page 3 slides in from the
     * left. Pages 0 and 2 label with the first tab and pages 1 and 3 with the second; indices 4 to
     * 12 all share flipper child 4.
     */
    void showPage(int index) {
        if(!firstLoad && pageListener != null)
        {
            pageListener.onPageSelected(index);
        }
        switcher.setDisplayedChild(0);
        int curIdx = controlFlipper.getDisplayedChild();

        if(index == 0)
        {
            updateLabel(0);
            if(curIdx == 0)
                return;
            controlFlipper.setInAnimation(slideInLeft);
            controlFlipper.setOutAnimation(slideOutRight);
            controlFlipper.setDisplayedChild(0);
        }
        if(index == 1)
        {
            updateLabel(1);
            if(curIdx == 1)
                return;
            if(curIdx == 0) {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);

            } else {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);

            }
            controlFlipper.setDisplayedChild(1);

        }
        if(index == 2)
        {
            updateLabel(0);
            if(curIdx == 2)
                return;
            if(curIdx == 3 || curIdx == 4) {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);

            } else {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);

            }
            controlFlipper.setDisplayedChild(2);

        }
        if(index == 3)
        {
            updateLabel(1);
            if(curIdx == 3)
                return;
            if(curIdx == 4) {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);

            } else {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);

            }
            controlFlipper.setDisplayedChild(3);

        }
        if(index == 4 || index == 6 || index == 7 || index == 5 || index == 8 || index == 9 || index == 10 || index == 11 || index == 12)
        {
            // These pages have no tab button, so the label stays as it was.
            updateLabel(-1);
            if(curIdx == 4)
                return;



            controlFlipper.setInAnimation(slideInRight);
            controlFlipper.setOutAnimation(slideOutLeft);

            controlFlipper.setDisplayedChild(4);

        }
    }
    /**
     * The value goes straight to Paint.setAlpha on the shared pattern paint, and the image is then
     * rendered again.
     */
    public void setAlpha(int value) {
        blendPaint.setAlpha(value);
        refreshAll();
    }
    @Override
    public void onPause()
    {
        super.onPause();
    }

    public void setShowNavigation(boolean showNav) {
        showNavigation = showNav;
    }
    void notifyEffectChanged()
    {
        if(effectCallback != null)
        {
            effectCallback.onEffectChanged();
        }
    }


    /**
     * Returns true when the back press was consumed: with the controls showing, it reverts to the
     * snapshot and hides them. Otherwise it returns false so the host can handle back itself.
     */
    public boolean handleBack() {
        if(switcher.getDisplayedChild() == 0)
        {
            revertChanges();
            switcher.setDisplayedChild(1);
            return true;
        }

        return false;
    }




    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Stored under the same key that onActivityCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), params);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads both selections, not only the one that changed, so the render reflects the combination
     * shown in the lists.
     */
    void pickFromAdapters() {
        params.textureIndex = textureAdapter.getSelected();
        params.overlayIndex = overlayAdapter.getSelected();

        startProcessing();
    }
    /**
     * Draws layer onto base in place. blendMode 0 selects OVERLAY, 2 draws plainly with no
     * transfer mode, and any other value selects SCREEN. For example, base 1000x800 and layer
     * 500x500 give ratios 2.0 and 1.6. With letterBox, the layer is scaled to exactly 1000x800;
     * without it, both axes scale by 2.0 to 1000x1000, and the bottom 200 rows fall outside the
     * canvas.
     */
    @SuppressLint("NewApi")
    public void blendLayers(Bitmap layer, Bitmap base, int blendMode, boolean letterBox)
    {


        blendPaint.setFilterBitmap(true);
        PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
        if(blendMode == 0)
        {
            mode = PorterDuff.Mode.OVERLAY;
        }

        PorterDuffXfermode xfermode = new PorterDuffXfermode(mode);
        // Mode 2 draws the layer without any blending
        if(blendMode == 2)
        {
            xfermode = null;
        }
        blendPaint.setXfermode(xfermode);

        Matrix matrix = new Matrix();

        float widthRatio = (float) base.getWidth() / layer.getWidth();
        float heightRatio = (float) base.getHeight() / layer.getHeight();
        matrix.reset();
        Canvas canvas = new Canvas(base);

        if(letterBox)
        {
            matrix.postScale(widthRatio, heightRatio);
        } else {
            float biggerRatio = Math.max(widthRatio, heightRatio);
            matrix.postScale(biggerRatio, biggerRatio);
        }

        canvas.drawBitmap(layer, matrix, blendPaint);
    }

    public boolean isBackHandled() {
        return handleBack();
    }

    /**
     * AsyncTask runs doInBackground off the main thread, and onPreExecute and onPostExecute on it,
     * so the dialog and callback are touched only on the main thread.
     */
    class ProcessTask extends AsyncTask<Void, Void, Void> {
        Matrix tempMatrix = new Matrix();
        Paint tempPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        @Override
        protected void onPreExecute() {
            processing = true;
            // Any failure to create or show the dialog is swallowed, so a render can start without
            // it.
            try {
                if(progressDialog == null)
                {
                    progressDialog = new ProgressDialog(context);
                }

                progressDialog.show();
            } catch(Exception e)
            {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // When the fragment is neither added nor forced, nothing is drawn and resultBitmap
            // keeps its previous contents. The first render makes a mutable ARGB_8888 copy; later
            // renders redraw the source into the same allocation.
            if(isAdded() || forceRender) {
                if (resultBitmap == null) {
                    resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else {

                    Canvas drawCanvas = new Canvas(resultBitmap);
                    drawCanvas.drawBitmap(sourceBitmap, 0, 0, new Paint());

                }
                Canvas drawCanvas = new Canvas(resultBitmap);
                drawCanvas.drawBitmap(sourceBitmap, 0, 0, new Paint());
                // Attachment is checked again because it can change while the copy is being made.
                if(isAdded() || forceRender) {
                    applyEffects(resultBitmap);
                }

                else {
                    cancel(true);
                    processing = false;
                }
            } else {
                processing = false;
            }
            return null;
        }
        /**
         * Delivers the result only when added or forced, so callback must be set before a render
         * completes in that state.
         */
        @Override
        protected void onPostExecute(Void result) {

            processing = false;

            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            if(isAdded() || forceRender)
            {
                callback.onResult(resultBitmap);
            }
        }

        /**
         * The pattern comes either from a resource index or from the overlay index, is blended
         * with the mode from toBlendMode, and is scaled according to fitMode. The texture is
         * applied afterwards, so it lies on top of the pattern.
         */
        void applyEffects(Bitmap bitmap) {
            Bitmap overlayBitmap = null;
            if(useResourceBitmap) {
                overlayBitmap = loadResourceBitmap(resourceIndex);
            } else {
                overlayBitmap = loadPatternBitmap(params.overlayIndex);
            }
            if(overlayBitmap != null && !overlayBitmap.isRecycled()) {

                // On API level GINGERBREAD_MR1 and below, the blend runs only when the mode
                // computed from the list's current selection is nonzero.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
                {
                    if(toBlendMode(overlayAdapter.getSelected()) != 0)
                    {
                        blendLayers(overlayBitmap, bitmap, toBlendMode(params.overlayIndex), fitMode);
                    }
                } else {
                    blendLayers(overlayBitmap, bitmap, toBlendMode(params.overlayIndex), fitMode);
                }
            }

            applyOverlay(bitmap, params.textureIndex, false);
            Canvas drawCanvas = new Canvas(bitmap);
            drawCanvas.drawBitmap(bitmap, 0, 0, new Paint());
        }
    }

    /**
     * Starts a new task only when none exists or the last one is no longer RUNNING. A request that
     * arrives during a render is not queued, and any failure from execute is swallowed.
     */
    public void startProcessing() {
        if (processTask == null || processTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            processTask = new ProcessTask();
            try {
                processTask.execute();
            } catch (Exception ex) {

            }
        }

    }

    /**
     * The snapshot is taken before every action except cancel, so cancel returns to the settings
     * from the previous click. The style toggle flips fitMode, updates the button text and renders
     * again.
     */
    public void onButtonClick(int id) {


        if(id != R.id.button_lib_cancel)
        originalParams.copyFrom(params);
        if (id == R.id.button_light) {
            changeStyleLayout.setVisibility(View.VISIBLE);
            showPage(2);
            // The first opening of the light page presets overlay 1 and renders it; later openings
            // keep the user's choice.
            if (firstChange) {
                params.overlayIndex = 1;
                refreshAll();
            }
            firstChange = false;
        } else if (id == R.id.button_texture) {
            changeStyleLayout.setVisibility(View.GONE);
            showPage(3);
        }
        else if (id == R.id.button_filter_reset) {
            resetFilter();
        } else if (id == R.id.button_lib_cancel) {
            revertChanges();
            switcher.setDisplayedChild(1);
        } else if (id == R.id.button_lib_ok) {
            switcher.setDisplayedChild(1);
        } else if (id == R.id.btn_filter_change_style) {
            if (fitMode) {
                fitMode = false;
                styleButton.setText("Scale");
            } else {
                fitMode = true;
                styleButton.setText("Fit");
            }
            refreshAll();
        }
    }

    /**
     * Resets and renders. resetAll, unlike this, syncs the lists but starts no render.
     */
    void resetFilter() {
        params.reset();
        refreshAll();
    }

    void resetAll()
    {
        params.reset();
        syncAdapters();
        onRefresh();
    }
    /**
     * Order: the refresh hook, then the list highlights, then a background render.
     */
    void refreshAll()
    {

        onRefresh();
        syncAdapters();
        startProcessing();
    }

    void onRefresh()
    {
    }

    /**
     * Index 2 maps to mode 2, a plain draw in blendLayers; every other index, including 0, maps to
     * 1, which is SCREEN.
     */
    static int toBlendMode(int overlayIndex) {

        if(overlayIndex == 2)
        {
            return 2;
        }
        return 1;
    }
    /**
     * Index 0 draws nothing. Otherwise the mode comes from EffectUtil.blendModes[idx]: MULTIPLY
     * gives multiply, OVERLAY gives overlay above GINGERBREAD_MR1 and multiply at or below it, and
     * anything else stays SCREEN. The decoded image is stretched to the bitmap's exact size and
     * recycled after drawing.
     */
    @SuppressLint("NewApi")
    public void applyOverlay(Bitmap bitmap, int idx, boolean external) {
        if(idx != 0) {
            if (isAdded() || forceRender) {
                Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;

                if (EffectUtil.blendModes[idx] == EffectUtil.MULTIPLY) {
                    mode = PorterDuff.Mode.MULTIPLY;
                } else if (EffectUtil.blendModes[idx] == EffectUtil.OVERLAY && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mode = PorterDuff.Mode.OVERLAY;
                } else if (EffectUtil.blendModes[idx] == EffectUtil.OVERLAY && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mode = PorterDuff.Mode.MULTIPLY;
                }
                PorterDuffXfermode blendMode = new PorterDuffXfermode(mode);

                drawPaint.setXfermode(blendMode);


                Matrix matrix = new Matrix();
                Bitmap overlayImg = null;
                if (external) {
                    overlayImg = BitmapFactory.decodeResource(activity.getResources(), EffectUtil.textureIds[idx]);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inSampleSize 2 the decoder halves each dimension, so a quarter of the
                    // pixels are held in memory.
                    if (EffectUtil.getMemoryScale() > 1.024E7) {
                        options.inSampleSize = 1;
                    } else {
                        options.inSampleSize = 2;
                    }

                    overlayImg = BitmapFactory.decodeResource(activity.getResources(), EffectUtil.overlayResIds[idx], options);
                }
                float widthRatio = (float) bitmap.getWidth() / overlayImg.getWidth();
                float heightRatio = (float) bitmap.getHeight() / overlayImg.getHeight();
                matrix.reset();
                Canvas canvas = new Canvas(bitmap);
                matrix.postScale(widthRatio, heightRatio);
                canvas.drawBitmap(overlayImg, matrix, drawPaint);

                if (bitmap != overlayImg) {
                    overlayImg.recycle();
                }
            }
        }
    }

    /**
     * Maps flipper pages 2 and 3 onto tabs 0 and 1 to read their captions, and returns "Effect"
     * for negative offsets. updateLabel must already have cached tabButtons.
     */
    public String getEffectName(int offset) {

        if(offset >= 0)
        {
            if(offset == 3)
            {
                offset = 1;
            } else if (offset == 2)
            {
                offset = 0;
            }
            return tabButtons[offset].getText().toString();
        }
        return "Effect";
    }

    /**
     * Returns null for the empty-pattern drawable. Otherwise it decodes, preferring ARGB_8888, and
     * converts to ARGB_8888 if the decoder chose another format.
     */
    Bitmap loadResourceBitmap(int resourceID) {
        if(resourceID == R.drawable.no_pattern_frame)
        {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if(EffectUtil.getMemoryScale() > 1.024E7)
        {
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = 2;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceID, options);
        if(bitmap.getConfig() != Bitmap.Config.ARGB_8888)
        {
            Bitmap converted = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            // The identity check stops the returned bitmap from being recycled when copy hands
            // back the same object.
            if(converted != bitmap)
            {
                bitmap.recycle();
                bitmap = converted;
            }
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // Rotate the pattern when its orientation differs from the photo's
        if((imageHeight > imageWidth && bitmapHeight < bitmapWidth) || (imageHeight < imageWidth && bitmapHeight > bitmapWidth))
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);

            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if(rotated != bitmap)
            {
                bitmap.recycle();
                bitmap = rotated;
            }
        }



        return bitmap;

    }

    /**
     * Returns null when the fragment is not added, or when the index is 0 or negative or past the
     * end of patternIds, so index 0 means no pattern. Otherwise it decodes, converts and rotates
     * the same way loadResourceBitmap does.
     */
    Bitmap loadPatternBitmap(int overlayIndex) {
        if(!isAdded()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if(EffectUtil.getMemoryScale() > 1.024E7)
        {
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = 2;
        }

        if(overlayIndex <= 0 || overlayIndex >= EffectUtil.patternIds.length)
        {
            return null;
        }
        int resourceID = EffectUtil.patternIds[overlayIndex];

        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceID, options);
        if(bitmap.getConfig() != Bitmap.Config.ARGB_8888)
        {
            Bitmap converted = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            if(converted != bitmap)
            {
                bitmap.recycle();
                bitmap = converted;
            }
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // Rotate the pattern when its orientation differs from the photo's
        if((imageHeight > imageWidth && bitmapHeight < bitmapWidth) || (imageHeight < imageWidth && bitmapHeight > bitmapWidth))
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);

            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if(rotated != bitmap)
            {
                bitmap.recycle();
                bitmap = rotated;
            }
        }



        return bitmap;

    }

    /**
     * Binds an activity and starts with default params without going through onAttach or
     * onActivityCreated.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        this.context = activity;
        params = new EffectParams();
    }

    /**
     * Writes a static flag, so it changes the limit check in the list listeners of every instance.
     */
    public void setOverrideThreshold(boolean b) {
        EffectUtil.overrideThreshold = b;
    }

    /**
     * Reverts to the snapshot through revertChanges, then hides the control panel.
     */
    public void closeLibrary() {
        revertChanges();
        switcher.setDisplayedChild(1);
    }

    /**
     * Taking the snapshot from the current params means a later revertChanges finds no difference
     * and keeps the current settings.
     */
    public void cancelLibrary() {
        originalParams.copyFrom(params);
        switcher.setDisplayedChild(1);
    }

}

/*
 * Runs a photo-frame editor screen. It loads the photo named in the launching intent and shows it
 * in a custom view that masks it with a chosen frame and draws the frame art on top. The user can
 * pan, pinch, twist, flip, crop, blur, filter and decorate it with image and text stickers. The
 * inner canvas view does the layout math and rebuilds photoMatrix, imageMatrix and frameMatrix,
 * which it shares with the activity; each change to photoMatrix is pushed to the sticker container
 * so text stickers follow the photo. Footer taps go through myClickHandler to ViewFlipper pages
 * and to crop, blur, effect and shop screens, whose results replace the source or edited bitmap.
 * Saving draws the same content plus every sticker into an off-screen bitmap on a background task,
 * then finishes, shares or opens the save screen.
 */
package com.fennolor.art.studio.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.OverlayAdapter;
import analytics.AnalyticsLogger;
import blur.BlurParams;
import blur.BlurProcessor;
import cas.happy.birthday.photo.frames.R;
import com.fennolor.art.studio.fragment.blur.BlurFragment;
import com.fennolor.art.studio.sticker.Sticker;
import com.fennolor.art.studio.sticker.StickerEraserView;
import com.fennolor.art.studio.sticker.StickerListener;
import com.fennolor.art.studio.sticker.StickerManager;
import com.fennolor.art.studio.sticker.StickerPosition;
import com.fennolor.art.studio.sticker.StickerSettingsDialog;
import com.fennolor.art.studio.sticker.StickerView;
import com.fennolor.art.studio.textsticker.BaseMatrix;
import com.fennolor.art.studio.textsticker.EditableTextSticker;
import com.fennolor.art.studio.textsticker.TextStickerData;
import com.fennolor.art.studio.textsticker.TextStickerManager;
import com.fennolor.art.studio.textsticker.TextStickerModel;
import com.fennolor.art.studio.textsticker.TextStickerView;
import com.google.android.gms.ads.AdSize;
import com.photo.frame.ads.AdManager;
import app.store.DialogHelper;
import app.store.ProductCatalog;
import app.store.ScreenUtils;
import crop.CropFragment;
import app.filter.FilterFragment;
import app.filter.FullEffectFragment;
import app.filter.StickerFrameFragment;
import app.social.ui.EffectParams;
import gesture.RotationDetector;
import imaging.BitmapLoader;
import loader.StickerLoader;
import pattern.PatternAdapterManager;
import repository.StickerRepository;
import android.os.AsyncTask;
import utils.AdHelper;
import utils.TutorialOverlay;

import java.util.List;

/**
 * Implements StickerListener so the sticker shop fragment can hand picked stickers to
 * onStickerSelected; the download, image-loaded and pack-changed callbacks do nothing here.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends FragmentActivity implements StickerListener {

    // Footer icon resources: [0]=overlay, [1]=frame, [2]=layout, [3]=sticker, [4]=blender, [5]=blur
    private static final int[] footerPinkIcons = new int[]{
            R.drawable.ic_overlay, R.drawable.ic_frame_pink, R.drawable.ic_tool_pink,
            R.drawable.ic_sticker_pink, R.drawable.ic_blend_pink, R.drawable.collage_blur_pink
    };
    /**
     * Both icon arrays are indexed like footerButtons, so updateFooterButtons can give a button
     * its white icon when highlighted and its pink one back when released, using the same index
     * for the lookup.
     */
    private static final int[] footerWhiteIcons = new int[]{
            R.drawable.ic_overlay_white, R.drawable.ic_frame_white, R.drawable.ic_tool_white,
            R.drawable.ic_sticker_white, R.drawable.ic_blend_white, R.drawable.ic_blur_white
    };

    // ── Domain fields ─────────────────────────────────────────────────────────

    FragmentActivity fragmentActivity = this;
    Context context = this;
    /**
     * Source photo as decoded in onCreate; crop and blur results replace it, and it is the input
     * for the filter fragment, the blur processor, the crop screen and the effect screen.
     */
    Bitmap originalBitmap;
    /**
     * Frame art drawn above the masked photo through frameMatrix; when present, its size, not the
     * photo's, decides the on-screen layout and the exported area.
     */
    Bitmap overlayBitmap;
    /**
     * Mask bitmap drawn through imageMatrix; in drawContent the photo shows only where its pixels
     * are opaque. setFrameBitmaps recycles the previous one whenever a new frame replaces it.
     */
    Bitmap frameBitmap;
    /**
     * Filtered, blurred or adjusted version of the photo; drawContent prefers it over
     * originalBitmap only while it is live and fillMode is 0 or 2.
     */
    Bitmap editedBitmap;
    /**
     * imageMatrix places the mask on screen, photoMatrix places the photo (and carries every pan,
     * zoom, rotation and flip), and frameMatrix places the frame art; resetLayout rebuilds all
     * three.
     */
    Matrix imageMatrix;
    Matrix photoMatrix;
    Matrix frameMatrix;
    FrameEditorCanvas canvasView;
    /**
     * Shared result buffer of combinedMatrix; its contents are rewritten on every call, so callers
     * use the returned matrix at once instead of keeping it.
     */
    Matrix tempMatrix = new Matrix();
    Matrix tempMatrix2 = new Matrix();
    RelativeLayout pipMainLayout;
    StickerManager stickerManager;
    TextStickerManager textStickerManager;
    /**
     * Filled in onCreate from the default display before the canvas is created, because the canvas
     * constructor and resetLayout read both values.
     */
    int screenHeight = 0;
    int screenWidth = 0;
    /**
     * Height of a smart banner in pixels; resetLayout subtracts it from the available height and
     * moves the vertical centre down by half of it.
     */
    private float bannerHeight;
    ViewFlipper pageFlipper;
    Button[] footerButtons;
    /**
     * 140 dp in pixels, set in onCreate; updateScreenSize subtracts it from the screen height to
     * get viewHeight, which the frame export and fitMatrix use.
     */
    float toolbarHeight;
    int containerId = R.id.pip_text_view_fragment_container;

    // ── State ─────────────────────────────────────────────────────────────────

    int selectedIndex = -1;
    /**
     * Index into footerButtons of the highlighted button, or -1 when none is highlighted;
     * updateFooterButtons uses it to restore the old button before highlighting the next.
     */
    private int selectedButtonIndex = -1;
    /**
     * View id of the footer tab whose page is open, or -1; tapping the same id again closes the
     * page in myClickHandler instead of reopening it.
     */
    private int selectedButtonId;
    private int imageOrientation;
    /**
     * drawContent, showCropFragment and showBlurFragment use editedBitmap only when fillMode is 0
     * or 2; it starts at 2.
     */
    int fillMode = 2;

    // Save-mode constants passed to SaveImageTask
    int saveQuitAction = 4;
    /**
     * SaveImageTask compares its action against these three values: saveQuitAction finishes the
     * screen, shareAction sends the file to one app, and saveNormalAction opens the save screen
     * behind an interstitial.
     */
    int shareAction = 5;
    int saveNormalAction = 3;

    // ── UI components ─────────────────────────────────────────────────────────

    private RecyclerView patternRecycler;
    private RecyclerView colorRecycler;
    FrameLayout stickerContainer;
    private LinearLayout patternContainer;
    private LinearLayout colorContainer;
    private PatternAdapterManager patternAdapterManager;
    private StickerFrameFragment stickerShopFragment;
    private FilterFragment overlayFragment;
    private CropFragment cropFragment;
    private FullEffectFragment fullEffectFragment;
    private BlurFragment blurFragment;
    Bitmap removeIcon, scaleIcon;
    private TextView blurValueText;
    private TextView transparentFrameLabel;
    private EffectParams effectParams;
    private LinearLayout transparentPhotoLayout;
    /**
     * Measured height of the footer scroll view, set once by a global-layout listener in onCreate;
     * while it is still 0, resetLayout substitutes the header height for it.
     */
    private int footerHeight;
    /**
     * Created in onCreate only when overlay stickers exist; it stays null otherwise, and the
     * intent-driven overlay preselection checks for that.
     */
    private OverlayAdapter overlayAdapter = null;

    private FrameLayout stickerEditLayout;
    /**
     * Non-null only while the eraser is open; finishStickerEdit treats null as "nothing to close",
     * which lets myClickHandler call it on every tap.
     */
    private StickerEraserView eraserView;
    /**
     * Sticker whose edit panel is open; set on entering edit mode and cleared on exit. The opacity
     * bar, eraser and transparency controls all act on it.
     */
    private StickerView selectedSticker;
    private SeekBar stickerOpacitySeekBar;
    private FrameLayout eraserLayout;
    private LinearLayout stickerEditOptions;
    private LinearLayout eraserOptions;
    private LinearLayout transparentOptions;

    // Slide animations for ViewFlipper page transitions
    private Animation slideInLeftAnim, slideOutLeftAnim, slideInRightAnim, slideOutRightAnim;

    // ── Crop callbacks ────────────────────────────────────────────────────────

    CropFragment.CropListener cropCallback = new CropFragment.CropListener() {
        @Override
        public void onCancel() {
            // commitAllowingStateLoss lets the removal go through even if the activity state has
            // already been saved.
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commitAllowingStateLoss();
        }

        @Override
        public void onApply(int left, int top, int right, int bottom) {
            // The coordinates are in source-bitmap pixels; cropImage clamps and applies them, then
            // the fragment's bitmap reference is cleared before the fragment is removed.
            canvasView.cropImage(left, top, right, bottom);
            cropFragment.setBitmap(null);
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commitAllowingStateLoss();
        }
    };

    /**
     * One listener serves four seek bars told apart by id. Sticker opacity and both paint alphas
     * update live while the thumb moves; the blur bar acts only when the touch ends, since each
     * blur reprocesses the whole photo.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.seekbar_sticker_opacity) {
                if (selectedSticker != null) selectedSticker.setBitmapAlpha(progress);
            } else if (seekBar.getId() == R.id.skb_pip_background) {
                // skb_pip_background sets overlayPaint, which draws the mask layer, so it fades
                // the masked photo; skb_pip_foreground sets framePaint, which draws the frame art,
                // or the whole photo when no frame is selected.
                canvasView.overlayPaint.setAlpha(progress);
                canvasView.postInvalidate();
            } else if (seekBar.getId() == R.id.skb_pip_foreground) {
                canvasView.framePaint.setAlpha(progress);
                canvasView.postInvalidate();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            int progress = seekBar.getProgress();
            if (id == R.id.pip_blur_seek_bar) {
                // Progress is divided by 4 and clamped to 0–25: progress 60 gives level 15, and
                // progress 120 gives 30, which is clamped to 25. The integer level is shown in the
                // label and passed to applyBlur.
                float blurLevel = progress / 4.0f;
                if (blurLevel > 25.0f) blurLevel = 25.0f;
                if (blurLevel < 0.0f) blurLevel = 0.0f;
                blurValueText.setText("" + (int) blurLevel);
                canvasView.applyBlur((int) blurLevel);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Mirrors the eraser view's undo and redo availability onto the two header buttons;
     * showStickerEraser disables both when the eraser opens.
     */
    private StickerEraserView.EraserUndoListener eraserListener = new StickerEraserView.EraserUndoListener() {
        @Override
        public void onRedoEnabled() {
            findViewById(R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoDisabled() {
            findViewById(R.id.btn_eraser_redo).setEnabled(false);
        }

        @Override
        public void onUndoEnabled() {
            findViewById(R.id.btn_eraser_undo).setEnabled(true);
        }

        @Override
        public void onUndoDisabled() {
            findViewById(R.id.btn_eraser_undo).setEnabled(false);
        }
    };

    /**
     * Entering edit mode collapses the footer to page 7 and clears the open tab so the next footer
     * tap opens a page, then shows the edit panel with only its main options visible and raises it
     * above the canvas.
     */
    private StickerView.StickerEditModeListener stickerEditListener = new StickerView.StickerEditModeListener() {
        @Override
        public void onEditModeEnter(StickerView sticker) {
            showFlipperPage(7);
            selectedButtonId = -1;
            selectedSticker = sticker;
            stickerEditLayout.setVisibility(View.VISIBLE);
            stickerEditOptions.setVisibility(View.VISIBLE);
            eraserOptions.setVisibility(View.GONE);
            transparentOptions.setVisibility(View.GONE);
            stickerEditLayout.bringToFront();
        }

        @Override
        public void onEditModeExit(StickerView stickerView) {
            // Clearing selectedSticker here means later seek-bar moves and back presses no longer
            // act on that sticker.
            selectedSticker = null;
            stickerEditLayout.setVisibility(View.GONE);
        }
    };

    /**
     * An applied blur becomes the new source photo through setNewBitmap, which also restarts the
     * filter and relayouts; cancelling only removes the fragment.
     */
    BlurFragment.BlurListener blurCallback = new BlurFragment.BlurListener() {
        @Override
        public void onBlurApplied(Bitmap bitmap) {
            canvasView.setNewBitmap(bitmap);
            blurFragment.setBitmap(null);
            getSupportFragmentManager().beginTransaction().remove(blurFragment).commitAllowingStateLoss();
        }

        @Override
        public void onBlurCancel(boolean fromBack) {
            getSupportFragmentManager().beginTransaction().remove(blurFragment).commitAllowingStateLoss();
        }
    };

    // ── Core editor canvas ────────────────────────────────────────────────────

    /**
     * Custom view that draws the photo and frame, handles pan / pinch-zoom /
     * rotation gestures and composes the saved bitmap.
     */
    class FrameEditorCanvas extends View {

        /**
         * Snaps the photo rotation to multiples of 90 degrees when close enough.
         */
        private class RotationChangeListener implements RotationDetector.RotationListener {
            @Override
            public void onRotate(RotationDetector detector) {
                // detector.getAngle() is compared with rotation, the angle already applied in this
                // gesture; their difference is the step this event adds. getRotation reads atan2
                // of the skew and scale entries, which for a rotation by θ gives −θ, so
                // postRotate(d) moves the measured angle by −d and the angle after this event
                // would be current − rotation + detected.
                float detected = detector.getAngle();
                float current = getRotation(FrameEditorActivity.this.photoMatrix);

                // When the photo already sits exactly on 0, ±90 or 180 degrees and the finger is
                // less than snapThreshold (4°) from the last applied angle, nothing is rotated and
                // rotation is kept, so the photo stays locked until the gesture leaves that
                // window.
                if ((current == 0.0f || current == 90.0f || current == 180.0f
                        || current == -180.0f || current == -90.0f)
                        && Math.abs(rotation - detected) < snapThreshold) {
                    guideVisible = true;
                    return;

                } else if (Math.abs(current - rotation + detected) < snapThreshold) {
                    // Each remaining branch checks whether the projected angle is within 4° of 0,
                    // 90, 180, −180 or −90 and, if so, rewrites detected so the step lands exactly
                    // on it. Example: current −2, rotation 10 and detected 13 project to 1;
                    // detected becomes 12, the step is −2, and the measured angle becomes 0.
                    detected = rotation - current;
                    guideVisible = true;

                } else if (Math.abs(90.0f - (current - rotation + detected)) < snapThreshold) {
                    detected = (rotation + 90.0f) - current;
                    guideVisible = true;

                } else if (Math.abs(180.0f - (current - rotation + detected)) < snapThreshold) {
                    detected = (rotation + 180.0f) - current;
                    guideVisible = true;

                } else if (Math.abs(-180.0f - (current - rotation + detected)) < snapThreshold) {
                    detected = (rotation - 180.0f) - current;
                    guideVisible = true;

                } else if (Math.abs(-90.0f - (current - rotation + detected)) < snapThreshold) {
                    detected = (rotation - 90.0f) - current;
                    guideVisible = true;

                } else {
                    // No target is near, so the raw angle is applied and the dashed guides are
                    // hidden.
                    guideVisible = false;
                }

                PointF pivot = getCenterPoint();
                // The step pivots on the photo centre in screen space; storing detected as
                // rotation makes the next event apply only its own increment.
                FrameEditorActivity.this.photoMatrix.postRotate(rotation - detected, pivot.x, pivot.y);
                rotation = detected;
                invalidate();
            }
        }

        // ── Scaling ───────────────────────────────────────────────────────
        private float availableHeight;
        /**
         * photoScale and the photo offsets place the photo alone when no frame is selected;
         * resetLayout recomputes them each time.
         */
        private float photoScale;
        private float photoOffsetY;
        private float photoOffsetX;
        /**
         * Height on screen of the layout reference bitmap (frame art or photo) after fitRatio;
         * addMemeText places the bottom caption from it.
         */
        private float scaledHeight;
        /**
         * Screen position of the top-left of the frame area; imageMatrix and frameMatrix are
         * translated by it, and a framed export maps it to output pixel (0, 0).
         */
        float offsetX;
        float offsetY;
        /**
         * Set by updateScreenSize: viewWidth is the screen width and viewHeight is the screen
         * height minus toolbarHeight.
         */
        float viewHeight;
        float viewWidth;
        /**
         * Screen pixels per pixel of the layout reference bitmap, chosen by resetLayout so that
         * bitmap fits either the content width or the available height.
         */
        private float fitRatio;
        /**
         * Passed to ScreenUtils.getSaveImageSize as the requested output size when saving.
         */
        int maxSize = 1280;
        RectF photoRect = new RectF();
        RectF frameRect = new RectF();

        // ── Touch state ───────────────────────────────────────────────────
        float downX;
        float downY;
        /**
         * Id of the finger that drives panning, or −1 between gestures.
         */
        private int activePointerId = -1;
        /**
         * Mask bounds in screen coordinates, set by resetLayout; a drag must start inside it to
         * pan the photo.
         */
        RectF imageBounds = new RectF();
        /**
         * Alpha set by the foreground seek bar; it draws the frame art when a frame is selected
         * and the whole photo when none is.
         */
        Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        /**
         * SRC_IN is set in the constructor, so inside the layer the photo keeps only the pixels
         * where the mask drawn before it is opaque.
         */
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] tempPoints = new float[2];
        RectF tempRect = new RectF();
        /**
         * True when the current gesture started outside imageBounds; moves are then refused until
         * the next ACTION_DOWN.
         */
        boolean touchOutside = true;

        // ── Frame / overlay ───────────────────────────────────────────────
        Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] tempFloats = new float[2];
        PointF centerPoint = new PointF();

        // ── Rotation ──────────────────────────────────────────────────────
        Path verticalGuide = new Path();
        Path horizontalGuide = new Path();
        /**
         * Set by the rotation listener when the angle snaps; drawContent draws the dashed guides
         * only while it is true, and lifting a finger clears it.
         */
        boolean guideVisible = false;
        private RectF sourceBounds = new RectF();
        /**
         * Angle of the current twist already applied to photoMatrix; reset to 0 when a finger
         * lifts, so a new gesture starts from zero.
         */
        float rotation = 0.0f;
        float snapThreshold = 4.0f;
        RotationDetector.RotationListener rotationListener = new RotationChangeListener();
        Paint guidePaint = new Paint();
        public int blurLevel = 0;
        private int rotationSteps = 0;
        /**
         * Guide lines in bitmap coordinates built by buildGuideLines; drawContent maps them
         * through photoMatrix into verticalGuide and horizontalGuide on each draw.
         */
        Path verticalPath = new Path();
        Path horizontalPath = new Path();
        /**
         * Width the layout fits into, set to the screen width.
         */
        float contentWidth;
        private ScaleGestureDetector scaleDetector;
        /**
         * Size of originalBitmap cached as floats for guides, pivots and crop clamping;
         * setNewBitmap and cropImage refresh them.
         */
        float bitmapWidth;
        float bitmapHeight;
        private RotationDetector rotationDetector;

        // ── Constructor / initialisation ──────────────────────────────────

        public FrameEditorCanvas(Context context) {
            // The constructor reads screenWidth, screenHeight, bannerHeight and originalBitmap
            // from the activity, so onCreate must set all of them first.
            super(context);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            contentWidth = screenWidth;
            updateScreenSize();
            resetLayout();
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            // bitmapWidth and bitmapHeight are set only here, after updateScreenSize has already
            // built the guide lines from them, which is why buildGuideLines runs again at the end.
            bitmapWidth = (float) originalBitmap.getWidth();
            bitmapHeight = (float) originalBitmap.getHeight();
            rotationDetector = new RotationDetector(rotationListener);
            sourceBounds.set(0.0f, 0.0f, bitmapWidth, bitmapHeight);
            // Dash and gap length scale with the screen: a 1080-pixel-wide screen gives 27-pixel
            // dashes and a 4.5-pixel stroke; the 5-pixel fallbacks apply when the width is still
            // 0.
            float dashLength = screenWidth / 40.0f;
            if (dashLength <= 0.0f) {
                dashLength = 5.0f;
            }
            float strokeWidth = dashLength / 6.0f;
            if (strokeWidth <= 0.0f) {
                strokeWidth = 5.0f;
            }
            guidePaint.setStrokeWidth(strokeWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0.0f));
            guidePaint.setStyle(Paint.Style.STROKE);
            buildGuideLines();
        }

        /**
         * Composites the canvas content and stickers to a bitmap and saves it.
         *
         * @return URI of the saved file
         */
        private Uri saveBitmapToFile() {
            // Everything is drawn in screen coordinates, and a single translate-then-scale matrix
            // maps the exported screen rectangle onto an output bitmap whose size comes from
            // ScreenUtils with maxSize as the request.
            int outputSize = ScreenUtils.getSaveImageSize(
                    FrameEditorActivity.this.context,
                    maxSize);

            // Canvas that maps screen coordinates to output bitmap pixels
            Canvas saveCanvas;
            Bitmap saveBitmap;
            float scaleToOutput;
            float outX, outY;

            // With no frame, the exported rectangle is the photo as fitted on screen, recomputed
            // here the same way resetLayout places it.
            if (FrameEditorActivity.this.selectedIndex == -1) {
                // No frame selected – export the photo area
                float origW = originalBitmap.getWidth();
                float origH = originalBitmap.getHeight();
                float canvasScale;
                if (fitsContentWidth(originalBitmap)) {
                    canvasScale = contentWidth / originalBitmap.getWidth();
                    outX = (float) ((int) ((FrameEditorActivity.this.screenWidth - viewWidth) / 2.0f));
                } else {
                    canvasScale = availableHeight / originalBitmap.getHeight();
                    outX = (screenWidth / 2.0f) - ((originalBitmap.getWidth() * canvasScale) / 2.0f);
                }
                outY = ((screenHeight + bannerHeight) / 2.0f)
                        - ((originalBitmap.getHeight() * canvasScale) / 2.0f);
                int saveW = (int) (origW * canvasScale);
                int saveH = (int) (origH * canvasScale);
                // The longer side is scaled to outputSize: a 720×540 area with outputSize 1280
                // gives scale 1.777…, so the bitmap is 1280×960. If a side truncates to 0, the
                // unscaled size is used instead.
                scaleToOutput = outputSize / (float) Math.max(saveH, saveW);
                int outW = (int) (saveW * scaleToOutput);
                int outH = (int) (saveH * scaleToOutput);
                saveBitmap = Bitmap.createBitmap(
                        outW > 0 ? outW : saveW,
                        outH > 0 ? outH : saveH,
                        Bitmap.Config.ARGB_8888);
                saveCanvas = new Canvas(saveBitmap);
                Matrix m = new Matrix();
                m.reset();
                // Translating first moves the area's top-left (outX, outY) to the origin, then
                // scaling enlarges it, so the screen-space matrices used by drawContent land in
                // output pixels.
                m.postTranslate(-outX, -outY);
                m.postScale(scaleToOutput, scaleToOutput);
                saveCanvas.setMatrix(m);

            } else {
                // Frame selected – export the frame area
                outX = offsetX;
                outY = offsetY;
                float origW = overlayBitmap.getWidth();
                float origH = overlayBitmap.getHeight();
                float canvasScale;
                if (fitsContentWidth(overlayBitmap)) {
                    canvasScale = Math.min(viewWidth / origW, viewHeight / origH);
                } else {
                    canvasScale = fitRatio;
                }
                int pageW = (int) (origW * canvasScale);
                int pageH = (int) (origH * canvasScale);
                scaleToOutput = outputSize / (float) Math.max(pageH, pageW);
                int outW = (int) (pageW * scaleToOutput);
                int outH = (int) (pageH * scaleToOutput);
                saveBitmap = Bitmap.createBitmap(
                        outW > 0 ? outW : pageW,
                        outH > 0 ? outH : pageH,
                        Bitmap.Config.ARGB_8888);
                saveCanvas = new Canvas(saveBitmap);
                Matrix m = new Matrix();
                m.reset();
                m.postTranslate(-outX, -outY);
                m.postScale(scaleToOutput, scaleToOutput);
                saveCanvas.setMatrix(m);
            }

            // drawContent is shared with onDraw, so the export matches the screen apart from
            // scaling.
            drawContent(saveCanvas);

            boolean hasTransparency = false;
            // Composite stickers / text onto the output bitmap
            for (int i = 0; i < FrameEditorActivity.this.stickerContainer.getChildCount(); i++) {
                Matrix stickerMatrix = new Matrix();
                View child = FrameEditorActivity.this.stickerContainer.getChildAt(i);

                if (child instanceof StickerView) {
                    StickerView sticker = (StickerView) child;
                    StickerPosition pos = sticker.getStickerData();
                    stickerMatrix.set(pos.getMatrix());
                    stickerMatrix.postTranslate(-outX, -outY);
                    stickerMatrix.postScale(scaleToOutput, scaleToOutput);
                    saveCanvas.setMatrix(stickerMatrix);
                    if (sticker.stickerBitmap != null && !sticker.stickerBitmap.isRecycled()) {
                        // Missing or recycled sticker bitmaps are skipped instead of being drawn.
                        saveCanvas.drawBitmap(sticker.stickerBitmap, pos.left, pos.top, sticker.stickerPaint);
                    }

                } else if (child instanceof TextStickerView) {
                    TextStickerData textData = ((TextStickerView) child).getTextData();
                    // A text sticker still at its default position keeps an identity matrix, so
                    // only the output mapping applies to it.
                    if (!textData.isDefaultPosition()) {
                        stickerMatrix.set(textData.getMatrix());
                    }
                    stickerMatrix.postTranslate(-outX, -outY);
                    stickerMatrix.postScale(scaleToOutput, scaleToOutput);
                    saveCanvas.setMatrix(stickerMatrix);
                    TextStickerManager.drawText(
                            saveCanvas, textData, FrameEditorActivity.this.screenWidth);
                }
            }

            // Persist to disk; PNG when any layer is translucent
            String timeTag = String.valueOf(System.currentTimeMillis());
            String filename;
            // The format depends only on the two paint alphas: if either was lowered the file is
            // PNG with transparency, otherwise JPEG. A millisecond timestamp names the file.
            if (FrameEditorActivity.this.canvasView.framePaint.getAlpha() < 255
                    || FrameEditorActivity.this.canvasView.overlayPaint.getAlpha() < 255) {
                filename = timeTag + ".png";
                hasTransparency = true;
            } else {
                filename = timeTag + ".jpg";
            }
            // The file goes into the folder named by the directory string resource; the bitmap is
            // recycled right after, so the returned URI is the only result.
            Uri saved = BitmapLoader.saveBitmap(
                    FrameEditorActivity.this, saveBitmap, filename,
                    "/" + FrameEditorActivity.this
                            .getString(R.string.directory),
                    hasTransparency);
            saveBitmap.recycle();
            return saved;
        }

        // ── Guide-line helpers ────────────────────────────────────────────

        /**
         * Builds the rotation guide lines through the bitmap centre.
         */
        private void buildGuideLines() {
            // Each line runs through the bitmap centre and reaches a fifth of the bitmap size past
            // both edges: for a 1000×800 bitmap the vertical guide runs from (500, −160) to (500,
            // 960).
            verticalPath.reset();
            horizontalPath.reset();
            verticalPath.moveTo(bitmapWidth / 2.0f, -bitmapHeight / 5.0f);
            verticalPath.lineTo(bitmapWidth / 2.0f, bitmapHeight * 6.0f / 5.0f);
            horizontalPath.moveTo(-bitmapWidth / 5.0f, bitmapHeight / 2.0f);
            horizontalPath.lineTo(bitmapWidth * 6.0f / 5.0f, bitmapHeight / 2.0f);
        }

        /**
         * Returns the centre of the photo in screen coordinates,
         * taking the photo matrix into account.
         */
        PointF getCenterPoint() {
            // Returns the shared centerPoint object, overwritten on every call, so callers read it
            // before calling again.
            if (centerPoint == null) {
                centerPoint = new PointF();
            }
            if (tempFloats == null) {
                tempFloats = new float[2];
            }
            tempFloats[0] = bitmapWidth / 2.0f;
            tempFloats[1] = bitmapHeight / 2.0f;
            photoMatrix.mapPoints(tempFloats);
            centerPoint.set(tempFloats[0], tempFloats[1]);
            return centerPoint;
        }

        /**
         * Returns the transformed centre of the frame bitmap.
         * Used as the scale pivot point.
         */
        float[] getPivotPoints() {
            // Needs frameBitmap. The returned array is the shared tempPoints buffer, rewritten on
            // the next call.
            tempPoints[0] = frameBitmap.getWidth() / 2.0f;
            tempPoints[1] = frameBitmap.getHeight() / 2.0f;
            imageMatrix.mapPoints(tempPoints);
            return tempPoints;
        }

        /**
         * Extracts the rotation angle (in degrees) from a matrix.
         */
        float getRotation(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            // 57.2957… converts radians to degrees; rounding to whole degrees lets the rotation
            // listener compare the result exactly with 0, ±90 and 180.
            return Math.round(Math.atan2(values[1], values[0]) * 57.29577951308232d);
        }

        /**
         * Returns {@code true} when {@code bitmap}, scaled to the content width,
         * fits in the available height.
         */
        public boolean fitsContentWidth(Bitmap bitmap) {
            // Example: contentWidth 1080 and a 2000×3000 bitmap give scale 0.54 and a height of
            // 1620; with availableHeight 1400 this returns false, so callers fit by height
            // instead.
            float scale = contentWidth / bitmap.getWidth();
            return availableHeight >= bitmap.getHeight() * scale;
        }

        /**
         * Applies blur at the given level to the photo.
         * Skips if level is unchanged.
         */
        public void applyBlur(int level) {
            // Negative levels clamp to 0. The blur always starts from originalBitmap, so repeated
            // calls do not stack, and the result replaces editedBitmap; blurLevel records the last
            // level so an unchanged value skips the work.
            if (level < 0) level = 0;
            if (blurLevel != level) {
                BlurParams params = new BlurParams();
                params.width = originalBitmap.getWidth();
                params.height = originalBitmap.getHeight();
                params.radius = level;
                editedBitmap = BlurProcessor.blur(context, originalBitmap, params);
                blurLevel = level;
                postInvalidate();
            }
        }

        /**
         * Replaces the source bitmap and recalculates layout.
         */
        public void setNewBitmap(Bitmap bitmap) {
            // The filter fragment gets the new source and restarts so its output matches the new
            // photo; applyTransform(0) then runs resetLayout.
            originalBitmap = bitmap;
            overlayFragment.setSourceBitmap(originalBitmap);
            overlayFragment.startProcessing();
            bitmapHeight = originalBitmap.getHeight();
            bitmapWidth = originalBitmap.getWidth();
            applyTransform(0);
        }

        /**
         * Crops the source bitmap to the given rectangle (in bitmap pixels).
         */
        public void cropImage(int left, int top, int right, int bottom) {
            Bitmap src = originalBitmap;
            // Only right and bottom are clamped to the bitmap size; an empty or inverted rectangle
            // leaves the photo untouched.
            if (right > bitmapWidth) right = (int) bitmapWidth;
            if (bottom > bitmapHeight) bottom = (int) bitmapHeight;
            int cropW = right - left;
            int cropH = bottom - top;
            if (cropW > 0 && cropH > 0) {
                originalBitmap = Bitmap.createBitmap(src, left, top, cropW, cropH);
                overlayFragment.setSourceBitmap(originalBitmap);
                overlayFragment.startProcessing();
                // Bitmap.createBitmap may return the source itself when the region covers the
                // whole bitmap, so the old bitmap is recycled only when a new one was made.
                if (src != originalBitmap) src.recycle();
                bitmapHeight = originalBitmap.getHeight();
                bitmapWidth = originalBitmap.getWidth();
                // Source bounds, view size and guide lines are rebuilt before the layout reset, so
                // everything uses the cropped dimensions.
                sourceBounds.set(0.0f, 0.0f, bitmapWidth, bitmapHeight);
                updateScreenSize();
                buildGuideLines();
                applyTransform(0);
            }
        }

        /**
         * Resets all transforms and recalculates scaling / positioning.
         */
        public void resetLayout() {
            // Does nothing before a photo exists. It recomputes every layout value from the screen
            // and bitmap sizes and rebuilds all three matrices, discarding any pan, zoom, rotation
            // or flip.
            if (originalBitmap == null) return;
            updateScreenSize();
            rotationSteps = 0;
            contentWidth = screenWidth;

            float frameW;
            float frameH;
            if (frameBitmap == null) {
                frameW = originalBitmap.getWidth();
                frameH = originalBitmap.getHeight();
            } else {
                frameW = frameBitmap.getWidth();
                frameH = frameBitmap.getHeight();
            }
            float origW = originalBitmap.getWidth();
            float origH = originalBitmap.getHeight();
            // scaleFrame is the cover scale of the photo onto the mask in bitmap pixels: a
            // 2000×1000 photo and a 1000×1000 mask give max(0.5, 1) = 1, so the heights match and
            // the width overhangs.
            float scaleFrame = Math.max(frameW / origW, frameH / origH);

            // Available view area (subtract header, banner and footer)
            float uiBottom = footerHeight == 0
                    ? getResources().getDimension(R.dimen.header_height)
                    : (float) footerHeight;
            // Example: screen height 2000, padding 40, banner 150, header 120 and a measured
            // footer of 200 leave 1490 pixels for the image.
            availableHeight = FrameEditorActivity.this.screenHeight
                    - getResources().getDimension(R.dimen.frame_editor_padding_bitmap)
                    - bannerHeight
                    - getResources().getDimension(R.dimen.header_height) - uiBottom;

            boolean fitsWidth;
            int frameRefW, frameRefH;
            // The reference is the frame art when loaded, otherwise the photo; fitRatio fits it to
            // the content width when the result fits the height, else to the available height,
            // centring it horizontally.
            if (overlayBitmap == null) {
                fitsWidth = fitsContentWidth(originalBitmap);
                frameRefW = originalBitmap.getWidth();
                frameRefH = originalBitmap.getHeight();
            } else {
                fitsWidth = fitsContentWidth(overlayBitmap);
                frameRefW = overlayBitmap.getWidth();
                frameRefH = overlayBitmap.getHeight();
            }
            if (fitsWidth) {
                fitRatio = contentWidth / frameRefW;
                // viewWidth equals screenWidth after updateScreenSize, so this offset is 0 when
                // fitting by width.
                offsetX = (float) ((int) ((FrameEditorActivity.this.screenWidth - viewWidth) / 2.0f));
            } else {
                fitRatio = availableHeight / frameRefH;
                offsetX = (screenWidth / 2.0f) - ((frameRefW * fitRatio) / 2.0f);
            }
            scaledHeight = frameRefH * fitRatio;
            // The vertical centre is at half of screenHeight plus bannerHeight, which moves the
            // image down by half the banner height.
            offsetY = ((screenHeight + bannerHeight) / 2.0f) - (scaledHeight / 2.0f);

            // Without a frame the photo is fitted and centred by itself; with one it first gets
            // the cover scale, and fitRatio and the frame offset are appended below.
            if (FrameEditorActivity.this.selectedIndex == -1) {
                // Show photo alone (no frame)
                if (FrameEditorActivity.this.photoMatrix == null) {
                    FrameEditorActivity.this.photoMatrix = new Matrix();
                }
                FrameEditorActivity.this.photoMatrix.reset();
                if (fitsContentWidth(originalBitmap)) {
                    photoScale = contentWidth / originalBitmap.getWidth();
                    photoOffsetX = (float) ((int) ((FrameEditorActivity.this.screenWidth - viewWidth) / 2.0f));
                } else {
                    photoScale = availableHeight / originalBitmap.getHeight();
                    photoOffsetX = (screenWidth / 2.0f) - ((originalBitmap.getWidth() * photoScale) / 2.0f);
                }
                photoOffsetY = ((screenHeight + bannerHeight) / 2.0f)
                        - ((originalBitmap.getHeight() * photoScale) / 2.0f);
                FrameEditorActivity.this.photoMatrix.postScale(photoScale, photoScale);
                FrameEditorActivity.this.photoMatrix.postTranslate(photoOffsetX, photoOffsetY);
            } else {
                // Frame selected – scale photo to fill frame
                if (FrameEditorActivity.this.photoMatrix == null) {
                    FrameEditorActivity.this.photoMatrix = new Matrix();
                }
                FrameEditorActivity.this.photoMatrix.reset();
                FrameEditorActivity.this.photoMatrix.postScale(scaleFrame, scaleFrame);
            }

            // Centre-aligned translate of the photo inside the frame
            float alignX = -(origW * scaleFrame - frameW) / 2.0f;
            float alignY = -(scaleFrame * origH - frameH) / 2.0f;

            // frameMatrix and imageMatrix are built the same way, so the mask and the frame art
            // share one screen placement.
            FrameEditorActivity.this.frameMatrix = new Matrix();
            FrameEditorActivity.this.frameMatrix.reset();
            FrameEditorActivity.this.frameMatrix.postScale(fitRatio, fitRatio);
            FrameEditorActivity.this.frameMatrix.postTranslate(offsetX, offsetY);

            FrameEditorActivity.this.imageMatrix = new Matrix();
            FrameEditorActivity.this.imageMatrix.reset();
            FrameEditorActivity.this.imageMatrix.postScale(fitRatio, fitRatio);
            if (FrameEditorActivity.this.selectedIndex != -1) {
                FrameEditorActivity.this.photoMatrix.postScale(fitRatio, fitRatio);
            }
            FrameEditorActivity.this.imageMatrix.postTranslate(offsetX, offsetY);

            if (FrameEditorActivity.this.selectedIndex != -1) {
                FrameEditorActivity.this.photoMatrix.postTranslate(
                        offsetX + alignX, offsetY + alignY);
                // imageBounds becomes the mask's screen rectangle, which onTouchEvent uses to
                // accept or refuse a drag.
                imageBounds.set(0.0f, 0.0f,
                        FrameEditorActivity.this.frameBitmap.getWidth(),
                        FrameEditorActivity.this.frameBitmap.getHeight());
                FrameEditorActivity.this.imageMatrix.mapRect(imageBounds);
            }

            // Stickers are re-synced to the freshly reset photo transform.
            FrameEditorActivity.this.applyMatrixToStickers(combinedMatrix());
        }

        /**
         * Scales and centres {@code target} so an image of the given size fills the view.
         */
        void fitMatrix(Matrix target, float imgW, float imgH) {
            // Cover fit: the larger ratio makes the image fill the view both ways, centred on the
            // view area starting at offsetX/offsetY. A 1000×500 image in a 720×1000 view gets
            // ratio 2, width 2000 and tx = offsetX − 640.
            target.reset();
            float fit = Math.max(viewWidth / imgW, viewHeight / imgH);
            float tx = offsetX + ((viewWidth - imgW * fit) / 2.0f);
            float ty = offsetY + ((viewHeight - imgH * fit) / 2.0f);
            target.postScale(fit, fit);
            target.postTranslate(tx, ty);
        }

        // ── Drawing ───────────────────────────────────────────────────────

        /**
         * Drawing routine used both for live display and export.
         * Draws photo (masked by the frame) + overlay bitmap + optional snap guides.
         */
        private void drawContent(Canvas canvas) {
            // With a frame, the mask and photo are drawn into an offscreen layer covering the
            // screen so SRC_IN sees only the mask; the layer is then merged and the frame art
            // drawn above it.
            if (FrameEditorActivity.this.selectedIndex != -1) {
                tempRect.set(0.0f, 0.0f,
                        FrameEditorActivity.this.screenWidth,
                        FrameEditorActivity.this.screenHeight);
                if (FrameEditorActivity.this.frameBitmap != null
                        && !FrameEditorActivity.this.frameBitmap.isRecycled()) {
                    int layerId = canvas.saveLayer(tempRect, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(FrameEditorActivity.this.frameBitmap,
                            FrameEditorActivity.this.imageMatrix, overlayPaint);
                    if (FrameEditorActivity.this.originalBitmap != null
                            && !FrameEditorActivity.this.originalBitmap.isRecycled()) {
                        // editedBitmap is used only while it is live and fillMode is 0 or 2;
                        // otherwise the untouched source is drawn. The crop and blur screens pick
                        // their input by the same rule.
                        if (FrameEditorActivity.this.editedBitmap == null
                                || FrameEditorActivity.this.editedBitmap.isRecycled()
                                || (FrameEditorActivity.this.fillMode != 0
                                && FrameEditorActivity.this.fillMode != 2)) {
                            canvas.drawBitmap(FrameEditorActivity.this.originalBitmap,
                                    FrameEditorActivity.this.photoMatrix, maskPaint);
                        } else {
                            canvas.drawBitmap(FrameEditorActivity.this.editedBitmap,
                                    FrameEditorActivity.this.photoMatrix, maskPaint);
                        }
                    }
                    canvas.restoreToCount(layerId);
                }
                if (FrameEditorActivity.this.overlayBitmap != null
                        && !FrameEditorActivity.this.overlayBitmap.isRecycled()) {
                    canvas.drawBitmap(FrameEditorActivity.this.overlayBitmap,
                            FrameEditorActivity.this.frameMatrix, framePaint);
                }
            } else {
                // No frame: draw photo with photoMatrix
                if (FrameEditorActivity.this.originalBitmap != null
                        && !FrameEditorActivity.this.originalBitmap.isRecycled()) {
                    if (FrameEditorActivity.this.editedBitmap == null
                            || FrameEditorActivity.this.editedBitmap.isRecycled()
                            || (FrameEditorActivity.this.fillMode != 0
                            && FrameEditorActivity.this.fillMode != 2)) {
                        canvas.drawBitmap(FrameEditorActivity.this.originalBitmap,
                                FrameEditorActivity.this.photoMatrix, framePaint);
                    } else {
                        canvas.drawBitmap(FrameEditorActivity.this.editedBitmap,
                                FrameEditorActivity.this.photoMatrix, framePaint);
                    }
                }
            }

            // Rotation snap guides
            if (guideVisible) {
                // Guides are mapped through photoMatrix on each draw, so they move and turn with
                // the photo.
                verticalPath.transform(FrameEditorActivity.this.photoMatrix, verticalGuide);
                horizontalPath.transform(FrameEditorActivity.this.photoMatrix, horizontalGuide);
                canvas.drawPath(verticalGuide, guidePaint);
                canvas.drawPath(horizontalGuide, guidePaint);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        // ── Touch handling ────────────────────────────────────────────────

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The detectors see each event this view receives, even those it then refuses, so a
            // pinch or twist can change photoMatrix through their listeners.
            scaleDetector.onTouchEvent(event);
            rotationDetector.onTouchEvent(event);
            int action = event.getAction();

            // With no frame the view returns false, and under Android's touch rules a view that
            // declines ACTION_DOWN receives no more events of that gesture, so the photo cannot be
            // dragged, pinched or twisted then.
            if (FrameEditorActivity.this.selectedIndex == -1) {
                return false;
            }

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    if (touchOutside) return false;

                    // The active pointer's index is looked up on every move, because indices shift
                    // when other fingers go down or up.
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    float moveX = event.getX(pointerIndex);
                    float moveY = event.getY(pointerIndex);
                    // Pan the photo matrix by the drag delta
                    FrameEditorActivity.this.photoMatrix
                            .postTranslate(moveX - downX, moveY - downY);
                    // Panning adds the delta since the last event and then stores the new
                    // position, so each move contributes only its own distance.
                    updateMatrices();
                    downX = moveX;
                    downY = moveY;
                    invalidate();
                    break;

                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // The first finger becomes the active pointer; the test against imageBounds
                    // decides for the whole gesture whether moves pan the photo.
                    activePointerId = event.getPointerId(0);
                    // Check if touch is within the frame bounds
                    touchOutside = !(downX >= imageBounds.left
                            && downX <= imageBounds.right
                            && downY >= imageBounds.top
                            && downY <= imageBounds.bottom);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = -1;
                    guideVisible = false;
                    break;

                case MotionEvent.ACTION_POINTER_UP: // continue with next finger
                    // Resetting rotation lets the next twist start its increments from zero
                    // instead of from the old gesture's angle.
                    this.rotation = 0.0f;
                    this.guideVisible = false;
                    int removedIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (event.getPointerId(removedIndex) == activePointerId) {
                        // If the lifted finger was the active one, panning passes to the other
                        // finger of a two-finger event: lifting index 0 hands over to index 1,
                        // lifting index 1 to index 0. Its position becomes the new reference so
                        // the photo does not jump.
                        int nextIdx = removedIndex == 0 ? 1 : 0;
                        downX = event.getX(nextIdx);
                        downY = event.getY(nextIdx);
                        activePointerId = event.getPointerId(nextIdx);
                    }
                    break;
            }

            // Every handled event re-syncs the stickers and requests a redraw.
            FrameEditorActivity.this.applyMatrixToStickers(combinedMatrix());
            postInvalidate();
            return true;
        }

        /**
         * Updates the mapped photo bounds and moves the stickers with the photo.
         */
        private void updateMatrices() {
            // photoRect ends as the photo's screen rectangle after photoMatrix; frameRect is set
            // to the bitmap size without mapping. Stickers are then re-synced.
            photoRect.set(0.0f, 0.0f,
                    originalBitmap.getWidth(), originalBitmap.getHeight());
            photoMatrix.mapRect(photoRect);
            frameRect.set(0.0f, 0.0f,
                    originalBitmap.getWidth(), originalBitmap.getHeight());
            FrameEditorActivity.this.applyMatrixToStickers(combinedMatrix());
        }

        // ── Scale / pinch-zoom listener ───────────────────────────────────

        private class ScaleListener
                extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each step's factor is clamped to 0.1–5 and applied around the mask's screen
                // centre, not the finger midpoint, so zooming keeps the frame centre fixed.
                float factor = detector.getScaleFactor();
                float[] pivot = FrameEditorCanvas.this.getPivotPoints();
                float clamped = Math.max(0.1f, Math.min(factor, 5.0f));
                photoMatrix.postScale(clamped, clamped, pivot[0], pivot[1]);
                updateMatrices();
                invalidate();
                return true;
            }
        }

        /**
         * Applies a reset / fit / rotation / flip transform to the photo matrix
         * and propagates the resulting matrix to all stickers.
         *
         * @param mode 0 reset, 1 fit to frame, 2 rotate right, 3 rotate left,
         *             4 flip horizontal, 5 flip vertical
         */
        public void applyTransform(int mode) {
            // The pivot is the photo centre before the change, so rotations and flips turn or
            // mirror the photo in place. Mode 0 rebuilds the whole layout; values outside 0–5 only
            // re-sync stickers and redraw.
            PointF pivot = getCenterPoint();
            if (mode == 0) {
                resetLayout();
            } else if (mode == 1) {
                // Mode 1 needs frameBitmap and replaces photoMatrix with a cover fit of the mask
                // size.
                fitMatrix(FrameEditorActivity.this.photoMatrix,
                        FrameEditorActivity.this.frameBitmap.getWidth(),
                        FrameEditorActivity.this.frameBitmap.getHeight());
            } else if (mode == 3) {
                // rotationSteps keeps the net degrees turned by the rotate buttons; resetLayout
                // sets it back to 0.
                rotationSteps -= 90;
                FrameEditorActivity.this.photoMatrix.postRotate(-90.0f, pivot.x, pivot.y);
            } else if (mode == 2) {
                rotationSteps += 90;
                FrameEditorActivity.this.photoMatrix.postRotate(90.0f, pivot.x, pivot.y);
            } else if (mode == 4) {
                FrameEditorActivity.this.photoMatrix.postScale(-1.0f, 1.0f, pivot.x, pivot.y);
            } else if (mode == 5) {
                FrameEditorActivity.this.photoMatrix.postScale(1.0f, -1.0f, pivot.x, pivot.y);
            }
            FrameEditorActivity.this.applyMatrixToStickers(combinedMatrix());
            postInvalidate();
        }

        /**
         * Updates the view size and rebuilds the guide lines.
         */
        void updateScreenSize() {
            viewWidth = (float) FrameEditorActivity.this.screenWidth;
            // With 140 dp of toolbar on a 3× density screen of height 2000, viewHeight is 2000 −
            // 420 = 1580.
            viewHeight = (float) FrameEditorActivity.this.screenHeight - FrameEditorActivity.this.toolbarHeight;
            buildGuideLines();
        }

        /**
         * Stores a copy of {@code params} as the currently active adjustment data.
         */
        void setEffectParams(EffectParams params) {
            FrameEditorActivity.this.effectParams = new EffectParams(params);
        }
    }

    // ── Header / footer management ────────────────────────────────────────────

    /**
     * Highlights the footer button at {@code buttonIndex} and resets the
     * previously highlighted one.
     */
    private void updateFooterButtons(final int buttonIndex) {
        // Button references are looked up once, on first use, in the same order as the icon
        // arrays.
        if (footerButtons == null) {
            footerButtons = new Button[6];
            footerButtons[0] = (Button) findViewById(R.id.button_frame_overlay);
            footerButtons[1] = (Button) findViewById(R.id.button_pip);
            footerButtons[2] = (Button) findViewById(R.id.button_pip_layout);
            footerButtons[3] = (Button) findViewById(R.id.button_pip_sticker);
            footerButtons[4] = (Button) findViewById(R.id.button_pip_blender);
            footerButtons[5] = (Button) findViewById(R.id.button_pip_blur);
        }

        // The old highlight is cleared first; an index of −1 then leaves no button highlighted,
        // which is how page 7 closes the menu.
        if (this.selectedButtonIndex >= 0) {
            // Reset previously highlighted button
            Button prev = footerButtons[this.selectedButtonIndex];
            prev.setBackgroundResource(R.drawable.collage_footer_button);
            prev.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(this, footerPinkIcons[this.selectedButtonIndex]),
                    null, null);
            prev.setTextColor(
                    ContextCompat.getColor(this, R.color.black_30));
        }

        if (buttonIndex >= 0 && buttonIndex < footerWhiteIcons.length) {
            // Highlight newly selected button
            Button next = footerButtons[buttonIndex];
            next.setBackgroundResource(R.color.red_main);
            next.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(this, footerWhiteIcons[buttonIndex]),
                    null, null);
            next.setTextColor(
                    ContextCompat.getColor(this, R.color.white_fa));
        }

        this.selectedButtonIndex = buttonIndex;
    }

    // ── Meme text ─────────────────────────────────────────────────────────────

    /**
     * Adds a caption text sticker at the top or bottom of the image.
     *
     * @param text caption text
     * @param top  {@code true} → place at the top; {@code false} → at the bottom
     */
    private void addMemeText(String text, boolean top) {
        // Captions use a font from the assets at the size given by the meme dimension resource.
        TextStickerData data = new TextStickerData(
                getResources().getDimension(R.dimen.frame_make_meme));
        data.setFont("fonts/impact.ttf", this);
        data.text = text;

        float imageTop = canvasView.offsetY;
        float spacing = getResources().getDisplayMetrics().widthPixels / 14.0f;
        Rect bounds = new Rect();
        data.textPaint.getTextBounds(data.text, 0, data.text.length(), bounds);
        // textOffset simplifies to 2 × spacing + text height, so the top caption sits at imageTop
        // + spacing/2 + text height and the bottom one at imageTop + scaledHeight − spacing/2.
        // Example: width 1080 gives spacing ≈ 77.1; with imageTop 300, text height 60 and
        // scaledHeight 1080, y is ≈ 398.6 on top and ≈ 1341.4 at the bottom.
        float textOffset = imageTop + spacing
                - (imageTop - bounds.height() - spacing);

        float y;
        if (top) {
            y = imageTop + (textOffset - (spacing * 3.0f) / 2.0f);
        } else {
            y = imageTop + (canvasView.scaledHeight - spacing / 2.0f);
        }

        // The caption is added to the sticker container through the text-sticker manager, with y
        // as computed above.
        textStickerManager.addText(fragmentActivity,
                stickerContainer,
                data,
                containerId,
                -1.0f,
                y);
    }

    // ── Footer navigation ─────────────────────────────────────────────────────

    /**
     * Switches the footer to the frame tab.
     */
    private void selectFrameTab() {
        // Recording the frame button as the open tab makes a later tap on it close the page
        // instead of reopening it.
        selectedButtonId = R.id.button_pip;
        showFlipperPage(1);
    }

    // ── Frame loading ─────────────────────────────────────────────────────────

    /**
     * Sets the frame bitmaps, recycling the previous ones, and recalculates the
     * layout. Null bitmaps clear the frame.
     */
    private void setFrameBitmaps(int position, Bitmap frameArt, Bitmap frameMask) {
        // Negative positions count as 0. The canvas must exist for the relayout; before it does,
        // only the fields change.
        if (position < 0) {
            position = 0;
        }
        // A missing art or mask clears the frame by index alone; the previous bitmaps are neither
        // recycled nor replaced.
        if (frameArt == null || frameMask == null) {
            this.selectedIndex = -1;
            if (this.canvasView != null) {
                this.canvasView.resetLayout();
                this.canvasView.invalidate();
            }
            return;
        }
        this.selectedIndex = position;
        // The activity owns these bitmaps and recycles the old ones before storing the new ones,
        // so callers must not pass the bitmap that is currently stored.
        if (this.overlayBitmap != null) {
            this.overlayBitmap.recycle();
        }
        this.overlayBitmap = frameArt;
        if (this.frameBitmap != null) {
            this.frameBitmap.recycle();
        }
        this.frameBitmap = frameMask;
        // resetLayout runs after both fields are set because it reads the art and mask sizes.
        if (this.canvasView != null) {
            this.canvasView.resetLayout();
            this.canvasView.invalidate();
        }
        ScreenUtils.onFrameApplied(this.context);
    }

    /**
     * Returns a black bitmap of the same size as {@code bitmap}.
     */
    public Bitmap createBlackBackground(Bitmap bitmap) {
        // Same size as the frame art, so mask and art line up under the identically built
        // imageMatrix and frameMatrix.
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Used as the mask in drawContent, it lets the photo show across the whole frame rectangle.
        new Canvas(mask).drawColor(Color.BLACK);
        return mask;
    }

    // ── Fragments ─────────────────────────────────────────────────────────────

    private void showBlurFragment() {
        // The container is raised first. A fragment found by tag is reused and given the callback
        // and a fresh bitmap; only when none exists is a new one created and added.
        findViewById(R.id.blur_fragment_container).bringToFront();
        BlurFragment fragment = (BlurFragment) getSupportFragmentManager().findFragmentByTag("blur_fragment");
        blurFragment = fragment;
        if (fragment == null) {
            blurFragment = BlurFragment.newInstance("blur");
            blurFragment.setBlurListener(blurCallback);
            // The input follows drawContent's rule, so the blur screen starts from what the user
            // currently sees.
            if (editedBitmap != null && !editedBitmap.isRecycled()
                    && (fillMode == 0 || fillMode == 2)) {
                blurFragment.setBitmap(editedBitmap);
            } else {
                blurFragment.setBitmap(originalBitmap);
            }
            blurFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.blur_fragment_container, blurFragment, "blur_fragment").commit();
            return;
        }
        fragment.setBlurListener(blurCallback);
        if (editedBitmap != null && !editedBitmap.isRecycled()
                && (fillMode == 0 || fillMode == 2)) {
            blurFragment.setBitmap(editedBitmap);
            return;
        }
        blurFragment.setBitmap(originalBitmap);
    }

    void showCropFragment() {
        // Mirrors showBlurFragment: reuse by tag or add a new fragment, setting the callback every
        // time and passing the visible bitmap as input.
        findViewById(R.id.crop_fragment_container).bringToFront();
        CropFragment fragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        cropFragment = fragment;
        if (fragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setListener(cropCallback);
            if (editedBitmap != null && !editedBitmap.isRecycled()
                    && (fillMode == 0 || fillMode == 2)) {
                cropFragment.setBitmap(editedBitmap);
            } else {
                cropFragment.setBitmap(originalBitmap);
            }
            cropFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.crop_fragment_container, cropFragment, "crop_fragment").commit();
            return;
        }
        fragment.setListener(cropCallback);
        if (editedBitmap != null && !editedBitmap.isRecycled()
                && (fillMode == 0 || fillMode == 2)) {
            cropFragment.setBitmap(editedBitmap);
            return;
        }
        cropFragment.setBitmap(originalBitmap);
    }

    /**
     * Runs only while fullEffectFragment is null: it finds or adds the effect fragment, hides it
     * at once and attaches the listener; applyFullEffect shows it later.
     */
    void initFullEffectFragment() {
        if (fullEffectFragment == null) {
            FullEffectFragment fragment = (FullEffectFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            fullEffectFragment = fragment;
            if (fragment == null) {
                fullEffectFragment = new FullEffectFragment();
                fullEffectFragment.setArguments(getIntent().getExtras());
                try {
                    getSupportFragmentManager().beginTransaction().add(R.id.pip_effect_fragment_container, fullEffectFragment, "FULL_FRAGMENT").commit();
                } catch (Exception e) {
                    // Ignore transaction failures
                }
            } else {
                // A fragment restored by tag gets the current photo and parameters right away; a
                // new one receives them when applyFullEffect runs.
                fragment.setBitmapAndParams(originalBitmap, effectParams);
            }
            try {
                getSupportFragmentManager().beginTransaction().hide(fullEffectFragment).commit();
            } catch (Exception e) {
                // Ignore transaction failures
            }
            fullEffectFragment.setEffectListener(new FullEffectFragment.EffectListener() {
                @Override
                public void onCancel() {
                    toggleEffectFragment(false);
                    canvasView.postInvalidate();
                }

                @Override
                public void onApply(Bitmap bitmap, EffectParams params) {
                    // Applying stores the adjusted bitmap as editedBitmap and a copy of the
                    // parameters, so reopening starts from these settings; the fragment is hidden
                    // rather than removed.
                    editedBitmap = bitmap;
                    canvasView.setEffectParams(params);
                    canvasView.postInvalidate();
                    getSupportFragmentManager().beginTransaction().hide(fullEffectFragment).commit();
                    canvasView.postInvalidate();
                }
            });
            findViewById(R.id.pip_effect_fragment_container).bringToFront();
        }
    }

    void initStickerShopFragment() {
        // The assignment inside the condition reuses a fragment restored by tag; only when none
        // exists is a new one added to the shop container.
        if (stickerShopFragment == null
                && (stickerShopFragment = (StickerFrameFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab")) == null) {
            stickerShopFragment = new StickerFrameFragment();
            stickerShopFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fml_sticker_shop_container, stickerShopFragment, "ShopFragmentTab").commitAllowingStateLoss();
        }
    }

    // ── Sharing ───────────────────────────────────────────────────────────────

    /**
     * Shows an interstitial ad and then opens {@link SaveActivity} with the saved URI.
     */
    void shareImage(final Uri uri) {
        // The interstitial call receives the premium flag, and the save screen opens from its
        // completion callback.
        AdManager.showInterstitial(
            FrameEditorActivity.this,
            () -> openSaveActivity(uri),
            AdHelper.isPremium(FrameEditorActivity.this)
            );
    }

    @Override
    public void onStickerDownloaded(int position) {
    }

    public void onImageLoaded(Bitmap bitmap) {
    }

    @Override
    public void onStickerPackChanged(String name) {
    }

    // ── Slide transitions ─────────────────────────────────────────────────────

    /**
     * Animates the view flipper to the given {@code page}; page 7 closes the menu.
     */
    void showFlipperPage(int page) {
        // Page 6 is not handled. The footer highlight updates even when the page is already shown;
        // only the animation and the switch are skipped.
        if (pageFlipper == null) return;
        int currentChild = pageFlipper.getDisplayedChild();

        if (page == 0) {
            updateFooterButtons(0);
            if (currentChild == 0) return;
            // Page 0 always slides in from the left.
            pageFlipper.setInAnimation(slideInLeftAnim);
            pageFlipper.setOutAnimation(slideOutRightAnim);
            pageFlipper.setDisplayedChild(0);

        } else if (page == 1) {
            updateFooterButtons(1);
            if (currentChild == 1) return;
            // Page 1 comes from the right only when leaving page 0, which lies to its left; from
            // any other page it comes from the left.
            if (currentChild == 0) {
                pageFlipper.setInAnimation(slideInRightAnim);
                pageFlipper.setOutAnimation(slideOutLeftAnim);
            } else {
                pageFlipper.setInAnimation(slideInLeftAnim);
                pageFlipper.setOutAnimation(slideOutRightAnim);
            }
            pageFlipper.setDisplayedChild(1);

        } else if (page == 2) {
            updateFooterButtons(2);
            if (currentChild == 2) return;
            // Pages 2 to 5 come in from the left when leaving the closed page 7 and from the right
            // otherwise.
            if (currentChild == 7) {
                pageFlipper.setInAnimation(slideInLeftAnim);
                pageFlipper.setOutAnimation(slideOutRightAnim);
            } else {
                pageFlipper.setInAnimation(slideInRightAnim);
                pageFlipper.setOutAnimation(slideOutLeftAnim);
            }
            pageFlipper.setDisplayedChild(2);

        } else if (page == 3) {
            updateFooterButtons(3);
            if (currentChild == 3) return;
            if (currentChild == 7) {
                pageFlipper.setInAnimation(slideInLeftAnim);
                pageFlipper.setOutAnimation(slideOutRightAnim);
            } else {
                pageFlipper.setInAnimation(slideInRightAnim);
                pageFlipper.setOutAnimation(slideOutLeftAnim);
            }
            pageFlipper.setDisplayedChild(3);

        } else if (page == 4) {
            updateFooterButtons(4);
            if (currentChild == 4) return;
            if (currentChild == 7) {
                pageFlipper.setInAnimation(slideInLeftAnim);
                pageFlipper.setOutAnimation(slideOutRightAnim);
            } else {
                pageFlipper.setInAnimation(slideInRightAnim);
                pageFlipper.setOutAnimation(slideOutLeftAnim);
            }
            pageFlipper.setDisplayedChild(4);

        } else if (page == 5) {
            updateFooterButtons(5);
            if (currentChild == 5) return;
            if (currentChild == 7) {
                pageFlipper.setInAnimation(slideInLeftAnim);
                pageFlipper.setOutAnimation(slideOutRightAnim);
            } else {
                pageFlipper.setInAnimation(slideInRightAnim);
                pageFlipper.setOutAnimation(slideOutLeftAnim);
            }
            pageFlipper.setDisplayedChild(5);

        } else if (page == 7) {
            // Collapse to closed menu
            updateFooterButtons(-1);
            if (currentChild == 7) return;
            // Closing always slides page 7 in from the right.
            pageFlipper.setInAnimation(slideInRightAnim);
            pageFlipper.setOutAnimation(slideOutLeftAnim);
            pageFlipper.setDisplayedChild(7);
        }
    }

    // ── Results from sub-activities ───────────────────────────────────────────

    /**
     * Handles the return from the sticker shop (2311) and the frame shop (2312).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2311 and 2312 are the request codes myClickHandler uses for the sticker shop and the
        // frame shop. A result without data is ignored.
        if (requestCode == 2311 && resultCode == Activity.RESULT_OK) {
            // Sticker pack from shop
            if (data == null) return;
            if (data.getBooleanExtra("is_download_completed", false)
                    && stickerShopFragment != null) {
                stickerShopFragment.reloadStickers();
            }
            // is_use_sticker names a pack the user chose to use; the sticker page for that pack is
            // selected.
            String usedName = data.getStringExtra("is_use_sticker");
            if (usedName != null && !usedName.equals("")
                    && stickerShopFragment != null) {
                stickerShopFragment.selectPageByName(usedName);
            }

        } else if (requestCode == 2312 && resultCode == Activity.RESULT_OK) {
            // Frame pack from shop
            if (data == null) return;
            if (data.getBooleanExtra("is_download_completed", false)) {
                // After a frame download the adapter manager is rebuilt so new packs appear, then
                // re-attached to the pattern list.
                initPatternAdapter();
                patternRecycler.setAdapter(patternAdapterManager.adapter);
                patternAdapterManager.adapter.notifyDataSetChanged();
            }
            String usedFrame = data.getStringExtra("is_use_sticker");
            if (usedFrame != null && !usedFrame.equals("")) {
                // selectedIndex is cleared before the named pack is selected.
                selectedIndex = -1;
                patternAdapterManager.selectPack(usedFrame);
            }

        }
    }

    // ── Back press ────────────────────────────────────────────────────────────

    /**
     * Closes the sticker-edit panel, open fragments or footer pages in turn,
     * and asks to discard changes when nothing else is open.
     */
    @Override
    public void onBackPressed() {
        // While the eraser layer is on screen, back only steps within the sticker panel:
        // transparency returns to the main options, the eraser closes without keeping strokes, and
        // the main options deselect the sticker.
        if (eraserLayout.isShown()) {
            if (transparentOptions.isShown()) {
                stickerEditOptions.setVisibility(View.VISIBLE);
                transparentOptions.setVisibility(View.GONE);
            } else if (eraserOptions.isShown()) {
                finishStickerEdit(false);
            } else if (stickerEditOptions.isShown()) {
                if (selectedSticker != null) selectedSticker.setViewSelected(false);
            }
            return;
        }

        // The managers are created if missing so the checks below can call them.
        if (stickerManager == null) stickerManager = new StickerManager();
        if (textStickerManager == null) textStickerManager = new TextStickerManager();

        // Dismiss crop fragment first
        if (cropFragment != null && cropFragment.isVisible()) {
            // Open crop or blur screens are closed first, through their own cancel handling.
            cropFragment.cancel();

            // Dismiss blur fragment
        } else if (blurFragment != null && blurFragment.isVisible()) {
            blurFragment.handleBackPressed();

        } else if (textStickerManager == null || !textStickerManager.handleBackPressed(fragmentActivity)) {
            // Dismiss full-effect fragment
            if (fullEffectFragment != null && fullEffectFragment.isVisible()) {
                // The effect fragment may consume back itself; if it does not, it is hidden.
                if (!fullEffectFragment.handleBackPressed()) {
                    toggleEffectFragment(false);
                }

                // Close colour strip if open
            } else if (pageFlipper.getDisplayedChild() == 0
                    && colorContainer.getVisibility() == View.VISIBLE) {
                hideColorContainer();

                // Collapse footer if expanded
            } else if (pageFlipper.getDisplayedChild() != 7) {
                // An open footer page is closed before anything further.
                showFlipperPage(7);
                selectedButtonId = -1;

            } else if ((textStickerManager == null
                    || !textStickerManager.closeOpenPanel(fragmentActivity))
                    && (stickerManager == null || !stickerManager.handleBackPressed())) {
                // Only when no text panel, sticker handler or selected text sticker used the press
                // does the discard dialog appear.
                if (textStickerManager == null
                        || stickerContainer == null
                        || !TextStickerManager.deselectAll(stickerContainer)) {
                    confirmDiscard();
                }
            }
        }
    }

    // ── Sticker tap ───────────────────────────────────────────────────────────

    /**
     * Adds the picked sticker to the sticker container.
     * Type 0 loads from resources, type 2 from a file.
     */
    @Override
    public void onStickerSelected(Sticker sticker, int position) {
        // The remove and scale handle icons are decoded once and shared by all stickers.
        if (removeIcon == null) {
            removeIcon = BitmapFactory.decodeResource(
                    getResources(), R.drawable.remove_text);
        }
        if (scaleIcon == null) {
            scaleIcon = BitmapFactory.decodeResource(
                    getResources(), R.drawable.scale_text);
        }

        Bitmap stickerBitmap;
        // Type 0 stickers come from drawable resources and type 2 from a file path; other types
        // are ignored. A failed decode shows a toast instead of adding a sticker.
        if (sticker.getType() == 0) {
            stickerBitmap = StickerLoader.loadFromResources(
                    getResources(), sticker.drawableId, -1);
            if (stickerBitmap != null) {
                StickerView sv = new StickerView(this, stickerBitmap,
                        null, removeIcon, scaleIcon, sticker.drawableId, null);
                sv.setTextAndStickerSelectedListner(
                        StickerManager.createSelectedListener(stickerContainer));
                sv.setStickerViewEditModeListener(stickerEditListener);
                // The new sticker is selected before it is added, so every existing sticker is
                // deselected first.
                selectSticker(sv);
                stickerContainer.addView(sv);
            } else {
                Toast.makeText(this,
                        getString(R.string.sticker_loading_error_message),
                        Toast.LENGTH_LONG).show();
            }

        } else if (sticker.getType() == 2) {
            stickerBitmap = StickerLoader.loadFromFile(
                    sticker.filePath, -1);
            if (stickerBitmap != null) {
                StickerView sv = new StickerView(this, stickerBitmap,
                        null, removeIcon, scaleIcon, sticker.drawableId, sticker.filePath);
                sv.setTextAndStickerSelectedListner(
                        StickerManager.createSelectedListener(stickerContainer));
                sv.setStickerViewEditModeListener(stickerEditListener);
                selectSticker(sv);
                stickerContainer.addView(sv);
            } else {
                Toast.makeText(this,
                        getString(R.string.sticker_loading_error_message),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    // ── Sticker editing ───────────────────────────────────────────────────────

    private void showTransparentOption(boolean transparentPhoto) {
        // true is passed when no frame is applied or in the transparent-photo start mode: the
        // photo transparency row is hidden and the label shows the photo text; false shows the row
        // with the frame label.
        if (transparentPhoto) {
            transparentPhotoLayout.setVisibility(View.GONE);
            transparentFrameLabel.setText(getString(R.string.transparent_photo));
        } else {
            transparentPhotoLayout.setVisibility(View.VISIBLE);
            transparentFrameLabel.setText(getString(R.string.transparent_frame));
        }
    }

    /**
     * Closes the eraser, optionally keeping the erased bitmap.
     */
    private void finishStickerEdit(boolean apply) {
        // Returns at once when the eraser is not open. With apply, the sticker takes the eraser's
        // bitmap; either way its alpha is restored from the eraser, replacing the 0 set by
        // showStickerEraser.
        if (eraserView == null) {
            return;
        }
        if (apply) {
            selectedSticker.stickerBitmap = eraserView.getSourceBitmap();
        }
        selectedSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
        eraserLayout.removeView(eraserView);
        eraserView = null;
        eraserOptions.setVisibility(View.GONE);
        stickerEditOptions.setVisibility(View.VISIBLE);
    }

    private void showStickerEraser() {
        // Needs selectedSticker. The sticker is made fully transparent while the eraser view shows
        // its bitmap, undo and redo start disabled, and the header is raised so its buttons stay
        // reachable.
        eraserView = new StickerEraserView(this, selectedSticker);
        eraserView.setUndoRedoStageChangeListener(eraserListener);
        eraserLayout.addView(eraserView);
        selectedSticker.setBitmapAlpha(0);
        eraserOptions.setVisibility(View.VISIBLE);
        stickerEditOptions.setVisibility(View.GONE);
        findViewById(R.id.btn_eraser_undo).setEnabled(false);
        findViewById(R.id.btn_eraser_redo).setEnabled(false);
        findViewById(R.id.pip_header).bringToFront();
    }

    // ── Colour / background strip ─────────────────────────────────────────────

    /**
     * Hides the colour strip and shows the pattern row.
     */
    private void hideColorContainer() {
        // INVISIBLE keeps the strip's space in the layout while the pattern row is shown instead.
        if (colorContainer == null) {
            colorContainer = findViewById(R.id.color_container);
        }
        colorContainer.setVisibility(View.INVISIBLE);
        patternContainer.setVisibility(View.VISIBLE);
    }

    // ── External Bitmap loading ───────────────────────────────────────────────

    /**
     * Loads the source image from a file path or a content URI.
     */
    private Bitmap loadBitmap(String source, int orientation, boolean fromFile) {
        // fromFile chooses between a file path and a content URI string; the orientation from the
        // intent and the value 1500 go to both decoders.
        if (fromFile) {
            return BitmapLoader.decodeFile(source, orientation, 1500);
        }
        return BitmapLoader.decodeUri(this,
                Uri.parse(source), orientation, 1500);
    }

    // ── Sticker transforms ────────────────────────────────────────────────────

    /**
     * Re-applies each text sticker's matrix combined with the current photo
     * transform, so stickers follow the photo as the user pans / zooms.
     */
    void applyMatrixToStickers(Matrix matrix) {
        // Callers pass combinedMatrix(), which returns tempMatrix, the same matrix appended below.
        // An empty or missing container returns early.
        if (matrix == null || stickerContainer == null
                || stickerContainer.getChildCount() <= 0) return;

        int count = stickerContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            EditableTextSticker textSticker =
                    (EditableTextSticker) stickerContainer.getChildAt(i);
            TextStickerModel model = textSticker.getData();

            BaseMatrix baseMatrix = model.getCurrentMatrix();
            if (baseMatrix != null) {
                // A sticker with no current matrix is left alone. Otherwise its view gets the
                // current matrix, then its stored base matrix followed by the photo transform, so
                // the sticker follows the photo.
                textSticker.setMatrix(baseMatrix);

                // Apply current photo transform on top
                BaseMatrix newMatrix = new BaseMatrix(model.getBaseMatrix());
                newMatrix.postConcat(tempMatrix);
                textSticker.setMatrix(newMatrix);
                textSticker.postInvalidate();
            }
        }
    }

    /**
     * Deselects all child stickers and selects {@code clickedSticker}.
     */
    void selectSticker(StickerView clickedSticker) {
        // Only StickerView children are deselected; text stickers keep their own selection state.
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View child = stickerContainer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }
        clickedSticker.setViewSelected(true);
    }

    /**
     * Combines {@link #photoMatrix} and {@link #tempMatrix2} into
     * {@link #tempMatrix} and returns it.
     */
    Matrix combinedMatrix() {
        // Returns the shared tempMatrix, rewritten on every call; tempMatrix2 is reset to identity
        // before it is appended.
        tempMatrix.reset();
        tempMatrix2.reset();
        tempMatrix.set(photoMatrix);
        tempMatrix.postConcat(tempMatrix2);
        return tempMatrix;
    }

    // ── Effect fragment ───────────────────────────────────────────────────────

    /**
     * Pushes {@link #originalBitmap} and {@link #effectParams}
     * to {@link #fullEffectFragment} then shows it.
     */
    public void applyFullEffect() {
        // Needs initFullEffectFragment to have run. The fragment always starts from the source
        // photo with the last applied parameters.
        fullEffectFragment.setBitmapAndParams(originalBitmap, effectParams);
        toggleEffectFragment(true);
    }

    /**
     * Shows or hides the full-effect fragment and brings its container to the front.
     */
    void toggleEffectFragment(boolean show) {
        // Transactions run only when the state actually changes; the container is raised in either
        // case.
        if (show && fullEffectFragment.isHidden()) {
            getSupportFragmentManager()
                    .beginTransaction().show(fullEffectFragment).commit();
        }
        if (!show && fullEffectFragment.isVisible()) {
            getSupportFragmentManager()
                    .beginTransaction().hide(fullEffectFragment).commit();
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    // ── Pattern strip ─────────────────────────────────────────────────────────

    /**
     * Creates {@link #patternAdapterManager}. If no frame data is available,
     * the frame and blender tabs are hidden.
     */
    void initPatternAdapter() {
        // Called from onCreate and again after a frame download, so it builds a new manager each
        // time; the colour list's layout manager is set up only once.
        if (colorRecycler == null) {
            colorRecycler = findViewById(R.id.recyclerView_color);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            colorRecycler.setLayoutManager(linearLayoutManager);
        }

        int textColor = getResources().getColor(R.color.white_fa);
        int cardColor = getResources().getColor(R.color.red_main);
        patternContainer = findViewById(R.id.pattern_container);
        PatternSelectListener listener = new PatternSelectListener();

        patternAdapterManager = new PatternAdapterManager(
                this,
                listener,
                patternContainer,
                colorContainer,
                colorRecycler,
                textColor,
                cardColor);

        // With no frame packs loaded, the frame and blender buttons are hidden.
        if (StickerRepository.framePacks != null) {
            patternAdapterManager.loadPatterns(
                    this, textColor, cardColor, true);
        } else {
            findViewById(R.id.button_pip).setVisibility(View.GONE);
            findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
        }
    }

    // ── Save / share ──────────────────────────────────────────────────────────

    /**
     * Saves the canvas content in the background.
     *
     * @param mode one of {@link #saveQuitAction}, {@link #shareAction},
     *             or {@link #saveNormalAction}
     */
    public void saveImage(int mode) {
        // The task runs the export off the UI thread; only normal and quit saves are logged,
        // shares are not.
        new SaveImageTask().execute(mode);

        if (mode == saveNormalAction) {
            AnalyticsLogger.logEvent(this, "Frame-SaveNormal");
        } else if (mode == saveQuitAction) {
            AnalyticsLogger.logEvent(this, "Frame-SaveQuit");
        }
    }

    /**
     * Created once and attached to this activity; each result it renders becomes editedBitmap and
     * triggers a redraw. Overlay choices and source changes restart it with startProcessing.
     */
    void initOverlayFragment() {
        if (overlayFragment == null) {
            overlayFragment = new FilterFragment();
            overlayFragment.setSourceBitmap(originalBitmap);
            overlayFragment.setForceRender(true);
            overlayFragment.attach(this);
            overlayFragment.setCallback(new FilterFragment.ResultCallback() {
                @Override
                public void onResult(Bitmap bitmap) {
                    editedBitmap = bitmap;
                    canvasView.postInvalidate();
                }
            });
        }
    }

    // ── Discard confirmation ──────────────────────────────────────────────────

    /**
     * Shows the "discard unsaved changes?" dialog and finishes on confirm.
     */
    private void confirmDiscard() {
        // Only the confirm action finishes the screen; nothing is saved first.
        DialogHelper.showDialog(this,
                null,
                getString(R.string.discard_unsave_change),
                getString(R.string.discard),
                true,
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    // ── SaveActivity launcher ─────────────────────────────────────────────────

    /**
     * Starts {@link SaveActivity} with the provided URI and share metadata.
     */
    private void openSaveActivity(Uri contentUri) {
        // A null URI opens nothing.
        if (contentUri != null) {
            Intent saveIntent = new Intent(context, SaveActivity.class);
            saveIntent.putExtra("imagePath", contentUri.toString());
            saveIntent.putExtra("is_save_image", true);
            saveIntent.putExtra("folder", getString(R.string.directory));
            saveIntent.putExtra("twitter_message",
                    getString(R.string.hashtag_twitter) + " ");
            saveIntent.putExtra("should_show_ads", !AdHelper.isPremium(context));
            if (getIntent() != null
                    && getIntent().getExtras() != null) {
                // A saveMessage extra from the launching intent is forwarded, and a non-empty one
                // is also logged.
                String saveMessage = getIntent().getExtras().getString("saveMessage");
                saveIntent.putExtra("saveMessage", saveMessage);
                if (!TextUtils.isEmpty(saveMessage)) {
                    AnalyticsLogger.logSaveMessage(
                            this, false, true, false);
                }
            }
            saveIntent.putExtra("show_inter_ad", true);
            startActivity(saveIntent);
        }
    }

    // ── Footer button tap ─────────────────────────────────────────────────────

    /**
     * Click handler for the buttons declared in the layout.
     * Tapping the already-active tab closes the page.
     */
    public void myClickHandler(View view) {
        // Close the eraser without keeping its edits and deselect the sticker before handling the tap
        finishStickerEdit(false);
        if (selectedSticker != null) {
            selectedSticker.setViewSelected(false);
        }

        int clickedId = view.getId();

        // This check comes before the id branches, so tapping the open tab closes the footer for
        // any tab that recorded itself in selectedButtonId.
        if (selectedButtonId == clickedId) {
            showFlipperPage(7);
            selectedButtonId = -1;

        } else if (clickedId == R.id.button_frame_overlay) {
            showFlipperPage(0);
            selectedButtonId = clickedId;
            AnalyticsLogger.logEvent(this, "Frame-Overlay");

        } else if (clickedId == R.id.button_pip_sticker) {
            showFlipperPage(3);
            selectedButtonId = clickedId;
            if (!AdHelper.isStickerTutorialShown(this)) {
                // The sticker tutorial waits one second for the shop page to lay out, then points
                // at an item only if that view exists; the shown flag is set only after it
                // appears.
                new Handler(Looper.getMainLooper())
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View targetView =
                                        stickerShopFragment.getItemView(0, 6);
                                if (targetView != null) {
                                    TutorialOverlay.show(
                                            FrameEditorActivity.this,
                                            targetView,
                                            getString(R.string.tutorial_select_sticker_title),
                                            getString(R.string.tutorial_select_sticker),
                                            true);
                                    AdHelper.setStickerTutorialShown(
                                            FrameEditorActivity.this, true);
                                }
                            }
                        }, 1000L);
            }
            AnalyticsLogger.logEvent(this, "Frame-Sticker");

        } else if (clickedId == R.id.button_pip_text) {
            showFlipperPage(7);
            if (textStickerManager != null) {
                textStickerManager.openTextEditor(
                        fragmentActivity, stickerContainer, containerId);
            }
            selectedButtonId = -1;
            AnalyticsLogger.logEvent(this, "Frame-Text");

        } else if (clickedId == R.id.button_pip_adj) {
            showFlipperPage(7);
            // Adjustment, text, crop and blur open full-screen tools, so those branches close the
            // footer and clear the open tab.
            applyFullEffect();
            selectedButtonId = -1;
            AnalyticsLogger.logEvent(this, "Frame-Adjustment");

        } else if (clickedId == R.id.button_pip) {
            showFlipperPage(1);
            selectedButtonId = clickedId;
            AnalyticsLogger.logEvent(this, "Frame-FrameBtn");

        } else if (clickedId == R.id.button_save_pip_image) {
            saveImage(saveNormalAction);

        } else if (clickedId == R.id.button_cancel_pip_image) {
            confirmDiscard();

        } else if (clickedId == R.id.button_pip_layout) {
            showFlipperPage(2);
            selectedButtonId = clickedId;
            AnalyticsLogger.logEvent(this, "Frame-Tool");

        } else if (clickedId == R.id.button_straighten_rotate_left) {
            canvasView.applyTransform(3);

        } else if (clickedId == R.id.button_straighten_rotate_right) {
            canvasView.applyTransform(2);

        } else if (clickedId == R.id.button_straighten_flip_horizontal) {
            canvasView.applyTransform(4);

        } else if (clickedId == R.id.button_straighten_flip_vertical) {
            canvasView.applyTransform(5);

        } else if (clickedId == R.id.nocrop_center) {
            canvasView.applyTransform(0);

        } else if (clickedId == R.id.button_pip_crop) {
            showFlipperPage(7);
            showCropFragment();
            selectedButtonId = -1;
            AnalyticsLogger.logEvent(this, "Frame-Crop");

        } else if (clickedId == R.id.button_pip_blur) {
            showFlipperPage(7);
            showBlurFragment();
            selectedButtonId = -1;
            AnalyticsLogger.logEvent(this, "Frame-Blur");

        } else if (clickedId == R.id.button_pip_blender) {
            showFlipperPage(4);
            selectedButtonId = clickedId;
            AnalyticsLogger.logEvent(this, "Frame-Transparent");

            // ── Frame shop ────────────────────────────────────────────────
        } else if (clickedId == R.id.button_collage_pattern_download) {
            // A shop opens only with a network connection and a loaded catalogue list of the
            // matching kind; otherwise a connection error toast is shown.
            if (ScreenUtils.isNetworkAvailable(this)
                    && ProductCatalog.catalogue != null
                    && ProductCatalog.catalogue.getFrameList() != null) {
                AnalyticsLogger.logEvent(this, "Frame-FrameShop");
                Intent shopIntent = new Intent(this, ShopActivity.class);
                shopIntent.putExtra("is_frame_shop", true);
                startActivityForResult(shopIntent, 2312);
            } else {
                Toast.makeText(this,
                        getString(R.string.connection_error),
                        Toast.LENGTH_LONG).show();
            }

            // ── Sticker shop ──────────────────────────────────────────────
        } else if (clickedId == R.id.rlt_fragment_sticker_shop) {
            if (ScreenUtils.isNetworkAvailable(this)
                    && ProductCatalog.catalogue != null
                    && ProductCatalog.catalogue.getStickerList() != null) {
                AnalyticsLogger.logEvent(this, "Frame-StickerShop");
                Intent shopIntent = new Intent(this, ShopActivity.class);
                shopIntent.putExtra("is_frame_shop", false);
                startActivityForResult(shopIntent, 2311);
            } else {
                Toast.makeText(this,
                        getString(R.string.connection_error),
                        Toast.LENGTH_LONG).show();
            }

        } else if (clickedId == R.id.hide_color_container) {
            hideColorContainer();

            // ── Pass click to the visible full-effect fragment ────────────
        } else if (fullEffectFragment != null && fullEffectFragment.isVisible()) {
            // Unmatched ids reach the effect fragment only while it is visible.
            fullEffectFragment.myClickHandler(view);
        }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle bundle) {
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_frame);
        toolbarHeight = getResources().getDisplayMetrics().density * 140.0f;
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; selectedImagePath, orientationImage and fromFile
        // decide what is decoded and how.
        String selectedImagePath = extras.getString("selectedImagePath");
        imageOrientation = extras.getInt("orientationImage");
        boolean fromFile = getIntent().getExtras().getBoolean("fromFile");
        originalBitmap = loadBitmap(selectedImagePath, imageOrientation, fromFile);
        // Photos narrower than 500 pixels are upscaled before anything reads their size.
        if (originalBitmap != null && originalBitmap.getWidth() < 500) {
            originalBitmap = ScreenUtils.upscaleBitmap(originalBitmap);
        }
        // A failed load shows a centred error toast and finishes before any view setup, so the
        // canvas, managers and lists are never created.
        if (originalBitmap == null) {
            Toast toast = Toast.makeText(context,
                    getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
            return;
        }
        onImageLoaded(originalBitmap);
        WindowManager windowManager = getWindowManager();
        int sdkInt = Build.VERSION.SDK_INT;
        // Screen size is read before the canvas is created, since the canvas constructor lays out
        // from it.
        if (sdkInt >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            windowManager.getDefaultDisplay().getSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
        } else {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            screenWidth = defaultDisplay.getWidth();
            screenHeight = defaultDisplay.getHeight();
        }
        pipMainLayout = findViewById(R.id.layout_pip_main);
        // bannerHeight is read by resetLayout, so it is set before the canvas is constructed.
        bannerHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        canvasView = new FrameEditorCanvas(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The canvas is centred in the main layout.
        pipMainLayout.addView(canvasView, params);
        pageFlipper = findViewById(R.id.pip_view_flipper);
        slideInLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideOutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideInRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        // initOverlayFragment has to run before setNewBitmap, cropImage or an overlay selection
        // calls into overlayFragment.
        initOverlayFragment();
        FrameLayout sponsoredLayout = findViewById(R.id.ll_frame_sponsored);
        if (AdHelper.isPremium(this)) {
            sponsoredLayout.setVisibility(View.GONE);
        } else {
            AdManager.showBanner(this, sponsoredLayout, 1);
        }
        patternRecycler = findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager patternLayoutManager = new LinearLayoutManager(context);
        patternLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // colorContainer is found before initPatternAdapter because the adapter manager receives
        // it.
        colorContainer = findViewById(R.id.color_container);
        patternRecycler.setLayoutManager(patternLayoutManager);
        initPatternAdapter();
        patternRecycler.setAdapter(patternAdapterManager.adapter);
        patternRecycler.setItemAnimator(new DefaultItemAnimator());
        colorRecycler = findViewById(R.id.recyclerView_color);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(context);
        colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(colorLayoutManager);
        (stickerContainer = findViewById(R.id.sticker_view_container)).bringToFront();
        // The hierarchy listener hooks every child added to the sticker container, including ones
        // restored after recreation.
        stickerContainer.setOnHierarchyChangeListener(new StickerHierarchyListener());
        final List<Sticker> overlayStickers = StickerRepository.overlayStickers;
        // The overlay button, list and transparency bar are set up only when overlay stickers
        // exist.
        final boolean hasOverlays = overlayStickers != null && overlayStickers.size() > 0;
        LinearLayoutManager overlayLayoutManager;
        if (hasOverlays) {
            findViewById(R.id.button_frame_overlay).setVisibility(View.VISIBLE);
            overlayAdapter = new OverlayAdapter(overlayStickers, this, R.layout.item_overlay_pattern);
            overlayAdapter.setShowLabels(false);
            overlayAdapter.setShowSelection(true);
            overlayAdapter.setOnItemClickListener(new OverlayAdapter.OverlaySelectListener() {
                @Override
                public void onSelected(Sticker sticker, int position) {
                    // Tapping the overlay that is already selected does nothing; a new one
                    // restarts the filter with that drawable.
                    if (overlayAdapter.getSelectedPosition() != position) {
                        overlayFragment.setResource(true, sticker.drawableId);
                        overlayFragment.startProcessing();
                        overlayAdapter.setSelectedPosition(position);
                    }
                }
            });
            overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            RecyclerView overlayRecycler = findViewById(R.id.rcv_frame_overlay_list);
            overlayRecycler.setLayoutManager(overlayLayoutManager);
            overlayRecycler.setAdapter(overlayAdapter);
            SeekBar overlaySeekBar = findViewById(R.id.skb_frame_overlay_transparent);
            ScreenUtils.styleSeekBar(this, overlaySeekBar);
            overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int progress = seekBar.getProgress();
                    // Overlay transparency is sent to the filter only on release, so rendering is
                    // not repeated while dragging.
                    overlayFragment.setAlpha(progress);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
            });
        } else {
            overlayLayoutManager = null;
        }
        // Sticker shop height: two and a half rows plus header and bottom inset
        FrameLayout shopContainer = findViewById(R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams layoutParams = shopContainer.getLayoutParams();
        float itemSize = getResources().getDimension(R.dimen.sticker_gllery_grid_item_image_size);
        int bottomInset = ScreenUtils.getBottomInset(this);
        // Example: a 100-pixel item, a 60-pixel header and a 48-pixel inset give 100 × 2 + 50 + 60
        // + 48 = 358 pixels.
        layoutParams.height = (int) (itemSize * 2.0f + itemSize / 2.0f
                + getResources().getDimension(R.dimen.height_header_sticker_frame) + bottomInset);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        shopContainer.setLayoutParams(layoutParams);
        pageFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        final HorizontalScrollView footerScroll = findViewById(R.id.pip_footer);
        // The footer height is known only after layout, so the listener stores it once and removes
        // itself; resetLayout reads it on later layouts.
        footerScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The JELLY_BEAN check picks the newer remover method; the older name is used
                // below that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    footerScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    footerScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                footerHeight = footerScroll.getHeight();
            }
        });
        // These bringToFront calls set the stacking order, with later calls ending on top.
        footerScroll.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(containerId).bringToFront();
        textStickerManager = new TextStickerManager();
        stickerManager = new StickerManager();
        // Only on recreation are saved text and image stickers reattached to the container.
        if (bundle != null) {
            if (textStickerManager != null) {
                textStickerManager.reattach(fragmentActivity, stickerContainer, containerId);
            }
            if (stickerManager != null) {
                stickerManager.restore(fragmentActivity, stickerContainer);
            }
        }
        SeekBar foregroundSeekBar = findViewById(R.id.skb_pip_foreground);
        foregroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        foregroundSeekBar.getProgressDrawable()
                .setColorFilter(ContextCompat.getColor(this, R.color.red_main), PorterDuff.Mode.SRC_IN);
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
            foregroundSeekBar.getThumb()
                    .setColorFilter(ContextCompat.getColor(this, R.color.red_main), PorterDuff.Mode.SRC_IN);
        }
        SeekBar backgroundSeekBar = findViewById(R.id.skb_pip_background);
        backgroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        ScreenUtils.styleSeekBar(this, backgroundSeekBar);
        SeekBar blurSeekBar = findViewById(R.id.pip_blur_seek_bar);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        ScreenUtils.styleSeekBar(this, blurSeekBar);
        transparentPhotoLayout = findViewById(R.id.ll_frame_transparent_photo);
        transparentFrameLabel = findViewById(R.id.txt_frame_transparent_frame);
        blurValueText = findViewById(R.id.pip_blur_text_view);
        // effectParams starts with defaults before the effect fragment is set up.
        effectParams = new EffectParams();
        initStickerShopFragment();
        initFullEffectFragment();
        // Meme mode hides the frame tab. Unless a sticker was preselected, it also adds top and
        // bottom captions; after recreation they come back with the saved text stickers.
        if (extras.getBoolean("meme", false)) {
            findViewById(R.id.button_pip).setVisibility(View.GONE);
            if (TextUtils.isEmpty(extras.getString("selectedSticker", null)) && bundle == null) {
                addMemeText("TOP TEXT", true);
                addMemeText("BOTTOM TEXT", false);
            }
            showFlipperPage(7);
        } else {
            // Outside meme mode the intent picks the start: a named sticker opens the overlay page
            // for _default_overlay or the sticker page otherwise; without one, selectedFrameType
            // selects a frame by resource (0), a pack (2), the transparent-photo mode (−2) or the
            // default item.
            String stickerName = extras.getString("selectedSticker", null);
            if (stickerName != null && !stickerName.equals("")) {
                if (stickerName.equals("_default_overlay")) {
                    showFlipperPage(0);
                    if (overlayAdapter != null) {
                        int position = extras.getInt("selectedStickerPos", -1);
                        // The preselected overlay index is range-checked against the list, then
                        // applied, marked and scrolled into view.
                        if (position >= 0 && overlayStickers != null && overlayStickers.size() > position) {
                            Sticker sticker = overlayStickers.get(position);
                            overlayFragment.setResource(true, sticker.drawableId);
                            overlayFragment.startProcessing();
                            overlayAdapter.setSelectedPosition(position);
                            if (overlayLayoutManager != null) {
                                overlayLayoutManager.scrollToPosition(position);
                            }
                        }
                    }
                } else {
                    showFlipperPage(3);
                }
                if (colorContainer.getVisibility() == View.VISIBLE) {
                    hideColorContainer();
                }
            } else {
                int frameType = extras.getInt("selectedFrameType", -1);
                String packName = extras.getString("selectedPackFrame", null);
                if (frameType == 0) {
                    int frameRes = extras.getInt("selectedFrameRes", 0);
                    patternAdapterManager.selectFrame(packName, frameRes);
                    selectFrameTab();
                } else if (frameType == 2) {
                    patternAdapterManager.selectPack(packName);
                    selectFrameTab();
                } else if (frameType == -2) {
                    showFlipperPage(7);
                    if (colorContainer.getVisibility() == View.VISIBLE) {
                        hideColorContainer();
                    }
                    showTransparentOption(true);
                } else {
                    patternAdapterManager.selectItem(selectedIndex, 0);
                    selectFrameTab();
                }
            }
        }
        boolean tabTutorialShown = AdHelper.isStickerTabTutorialShown(this);
        // After 0.5 s the footer scrolls right by the width of one child; after 1.5 s it scrolls
        // back to the start.
        if (AdHelper.shouldAnimateFooter(this) && tabTutorialShown) {
            final LinearLayout footerInner = findViewById(R.id.square_footer_inner_container);
            footerScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When overlays exist the scroll uses child 0's width, otherwise child 1's.
                    footerScroll.scrollTo(footerInner.getChildAt(!hasOverlays ? 1 : 0).getMeasuredWidth(), 0);
                }
            }, 500L);
            footerScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerScroll.fullScroll(View.FOCUS_LEFT);
                }
            }, 1500L);
        }
        // On first run the sticker tab tutorial appears after one second and marks itself shown;
        // the footer scroll hint above runs only once that tutorial has been seen.
        if (!tabTutorialShown) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    TutorialOverlay.show(FrameEditorActivity.this,
                            findViewById(R.id.button_pip_sticker),
                            getString(R.string.tutorial_select_sticker_tab_title),
                            getString(R.string.tutorial_select_sticker_tab),
                            true);
                    AdHelper.setStickerTabTutorialShown(FrameEditorActivity.this, true);
                }
            }, 1000L);
        }
        // The sticker edit panels and the opacity bar are looked up last.
        stickerEditLayout = findViewById(R.id.fl_sticker_edit);
        eraserLayout = findViewById(R.id.fl_eraser_sticker);
        stickerEditOptions = findViewById(R.id.ll_sticker_edit_option);
        eraserOptions = findViewById(R.id.ll_sticker_edit_eraser);
        transparentOptions = findViewById(R.id.ll_sticker_edit_transparent);
        ScreenUtils.styleSeekBar(this, stickerOpacitySeekBar = findViewById(R.id.seekbar_sticker_opacity));
        stickerOpacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    @Override
    public void onDestroy() {
        // Recycles the bitmaps this activity holds and drops the references; each is null-checked
        // because a failed load ends onCreate early.
        if (frameBitmap != null) {
            frameBitmap.recycle();
        }
        frameBitmap = null;
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
        }
        overlayBitmap = null;
        if (originalBitmap != null) {
            originalBitmap.recycle();
        }
        originalBitmap = null;
        if (patternAdapterManager != null && patternAdapterManager.patternBitmap != null) {
            patternAdapterManager.patternBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * The eraser undo, redo, hardness and size buttons sit in the eraser options, shown only while
     * eraserView exists; the transparency buttons act on selectedSticker.
     */
    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_eraser_redo:
                eraserView.redo();
                break;
            case R.id.btn_eraser_sticker_done:
                finishStickerEdit(true);
                break;
            case R.id.btn_eraser_undo:
                eraserView.undo();
                break;
            case R.id.btn_sticker_eraser:
                showStickerEraser();
                break;
            case R.id.btn_sticker_eraser_hardness:
                // The dialogs open with the eraser's current value and write each change back to
                // it.
                StickerSettingsDialog.show(this, StickerSettingsDialog.SettingType.HARDNESS,
                        (int) eraserView.getBlurRadius(), new StickerSettingsDialog.OnValueChangedListener() {
                            @Override
                            public void onValueChanged(int value) {
                                eraserView.setBlurRadius(value);
                            }
                        });
                break;
            case R.id.btn_sticker_eraser_size:
                StickerSettingsDialog.show(this, StickerSettingsDialog.SettingType.SIZE,
                        (int) eraserView.getStrokeWidth(), new StickerSettingsDialog.OnValueChangedListener() {
                            @Override
                            public void onValueChanged(int value) {
                                eraserView.setStrokeWidth(value);
                            }
                        });
                break;
            case R.id.btn_sticker_transparent:
                stickerEditOptions.setVisibility(View.GONE);
                transparentOptions.setVisibility(View.VISIBLE);
                // The opacity bar is set to the sticker's alpha before the panel shows, so moving
                // it continues from the current value.
                stickerOpacitySeekBar.setProgress(selectedSticker.getBitmapAlpha());
                break;
            case R.id.btn_transparent_sticker_done:
                stickerEditOptions.setVisibility(View.VISIBLE);
                transparentOptions.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        // The managers and the container are created if missing, then text stickers are restored
        // from the bundle into the container.
        super.onRestoreInstanceState(bundle);
        if (textStickerManager == null) {
            textStickerManager = new TextStickerManager();
        }
        if (stickerManager == null) {
            stickerManager = new StickerManager();
        }
        if (stickerContainer == null) {
            (stickerContainer = findViewById(R.id.sticker_view_container)).bringToFront();
        }
        if (textStickerManager != null) {
            textStickerManager.restoreInstanceState(fragmentActivity, bundle, stickerContainer, containerId, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Text sticker state is written before the superclass saves the bundle.
        if (textStickerManager != null) {
            textStickerManager.saveInstanceState(bundle, stickerContainer, null);
        }
        super.onSaveInstanceState(bundle);
    }

    // ── Pattern / colour selection listener ───────────────────────────────────

    /**
     * Applies the picked frame, or clears it when the bitmap is null.
     */
    class PatternSelectListener implements PatternAdapterManager.PatternListener {
        @Override
        public void onPatternSelected(int position, Bitmap bitmap) {
            // A null bitmap removes the frame. Otherwise the bitmap becomes the frame art and a
            // same-size opaque mask is made for it, so the photo fills the art's whole rectangle
            // beneath it.
            if (bitmap == null) {
                FrameEditorActivity.this.setFrameBitmaps(position, null, null);
                FrameEditorActivity.this.showTransparentOption(true);
                return;
            }
            FrameEditorActivity.this.setFrameBitmaps(
                    position,
                    bitmap,
                    FrameEditorActivity.this.createBlackBackground(bitmap));
            FrameEditorActivity.this.showTransparentOption(false);
        }

        @Override
        public void onIndexSelected(int position) {
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onBitmapSelected(Bitmap bitmap) {
        }
    }

    /**
     * Stores the photo transform on a text sticker when the user lifts a finger from it.
     */
    class StickerHierarchyListener
            implements ViewGroup.OnHierarchyChangeListener {
        class DecorateTouchUpListener implements EditableTextSticker.DecorateTouchUpListener {
            @Override
            public void onTouchUp(TextStickerModel model) {
                // When a text sticker is released, the photo transform at that moment is stored as
                // its base matrix, which applyMatrixToStickers combines with later photo
                // transforms.
                model.updateBaseMatrix(combinedMatrix());
            }
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Each added child gets the touch-up hook.
            EditableTextSticker textSticker = (EditableTextSticker) child;
            textSticker.setOnDecorateViewTouchUp(new DecorateTouchUpListener());
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    private class SaveImageTask
            extends AsyncTask<Object, Object, Object> {
        /**
         * A progress dialog covers the export, and saveAction decides what happens once the file
         * is written.
         */
        ProgressDialog progressDialog;
        int saveAction = 0;
        Uri savedUri = null;

        @Override
        protected Object doInBackground(Object... params) {
            if (params != null) {
                // The action arrives as the first execute argument.
                saveAction = (Integer) params[0];
            }
            savedUri = canvasView.saveBitmapToFile();
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created and shown on the UI thread before the background export
            // starts.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Saving image ...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // Any error while dismissing is ignored so the result handling still runs.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
                // Ignore dialog dismissal errors
            }
            // Quit: a centred toast names the save folder and the screen finishes.
            if (saveAction == saveQuitAction) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(context,
                        String.format(getString(R.string.save_image_message),
                                getString(R.string.directory)),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                FrameEditorActivity.this.finish();
            } else if (saveAction == shareAction) {
                try {
                    // Share sends the file with ACTION_SEND to one fixed app package, with the
                    // hashtag string as text; if starting it throws, for example when no activity
                    // matches, a toast is shown and the normal save-screen flow runs instead.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // From API 24 the receiving app is allowed to read the content URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, savedUri);
                    shareIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            getString(R.string.hashtag_twitter) + " ");
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(context,
                            getString(R.string.no_instagram_app_install),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    shareImage(savedUri);
                }
            } else if (saveAction == saveNormalAction) {
                // A normal save goes through the interstitial to the save screen.
                shareImage(savedUri);
            }
        }
    }
}

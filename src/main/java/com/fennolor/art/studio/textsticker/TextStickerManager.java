/*
 * Creates text sticker views in a FrameLayout and shows the editor fragment for them. A new text
 * goes from the editor's Done button through onTextEntered to addText; a tap on an existing
 * sticker calls showEditor with that view as the target. The container and container id from the
 * latest call are kept in fields and reused by onTextEntered, so addText, openTextEditor or
 * reattach must run first. The editor is always found by its fragment tag, and the static drawText
 * and textBounds do all drawing and hit measuring for TextStickerView.
 */
package com.fennolor.art.studio.textsticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fennolor.art.studio.sticker.StickerManager;

import java.util.ArrayList;

import cas.happy.birthday.photo.frames.R;

/**
 * Text stickers of a container: adds them, opens the text editor (a fragment in the given
 * container id) for a new or a tapped text, and saves and restores them with the activity.
 */
public class TextStickerManager {

    /**
     * Serves as the editor fragment's tag and as the default Bundle key for saved stickers.
     */
    static final String TAG = "text_editor";
    FrameLayout container;
    int containerId;

    /** Draws the text with a dark outline, its baseline centred on (x, y); x -1 is the middle of the screen. */
    public static void drawText(Canvas canvas, TextStickerData data, int screenWidth) {
        float x = data.x < 0 ? screenWidth / 2.0f : data.x;
        // The outline copies the text paint so it keeps the same size, font and alignment and
        // lines up exactly with the fill.
        Paint outline = new Paint(data.textPaint);
        outline.setStyle(Paint.Style.STROKE);
        // The stroke scales with the text: a 48 px size gives a 4 px outline.
        outline.setStrokeWidth(data.textPaint.getTextSize() / 12);
        outline.setColor(Color.BLACK);
        // The outline goes down first so the fill drawn next covers its inner half, leaving only a
        // dark rim outside the letters.
        canvas.drawText(data.text, x, data.y, outline);
        canvas.drawText(data.text, x, data.y, data.textPaint);
    }

    static RectF textBounds(TextStickerData data, int screenWidth) {
        // For example, with x -1 on a 1080 px wide screen the text is centred at 540.
        float x = data.x < 0 ? screenWidth / 2.0f : data.x;
        float half = data.textPaint.measureText(data.text) / 2;
        // ascent() is negative, so the top lies above the baseline y and the bottom, at y plus
        // descent, lies below it; the width is split evenly around x because of the centre
        // alignment.
        return new RectF(x - half, data.y + data.textPaint.ascent(), x + half, data.y + data.textPaint.descent());
    }

    public void addText(FragmentActivity activity, FrameLayout container, TextStickerData data, int containerId,
                        float x, float y) {
        this.container = container;
        this.containerId = containerId;
        data.x = x;
        data.y = y;
        TextStickerView view = new TextStickerView(activity, data, this);
        // The selection listener is built from the container, presumably so selecting one sticker
        // can change the others in it.
        view.setTextAndStickerSelectedListner(StickerManager.createSelectedListener(container));
        container.addView(view);
    }

    public void openTextEditor(FragmentActivity activity, FrameLayout container, int containerId) {
        this.container = container;
        this.containerId = containerId;
        showEditor(activity, null);
    }

    void showEditor(FragmentActivity activity, TextStickerView target) {
        // Closing first keeps at most one editor under the tag, so findFragmentByTag always finds
        // the one that is showing.
        closeOpenPanel(activity);
        EditorFragment editor = new EditorFragment();
        editor.manager = this;
        editor.target = target;
        // Raising the editor's container draws it above the stickers and other views that share
        // its parent.
        activity.findViewById(containerId).bringToFront();
        // The commit runs at once, so a later findFragmentByTag sees the editor, and it does not
        // throw when the activity's state has already been saved.
        activity.getSupportFragmentManager().beginTransaction().add(containerId, editor, TAG).commitNowAllowingStateLoss();
    }

    /** Text typed in the editor: replaces the tapped text, or becomes a new one in the middle of the screen. */
    void onTextEntered(FragmentActivity activity, TextStickerView target, String text) {
        // Blank or whitespace-only input changes nothing; an edited sticker keeps its old text.
        if (text.trim().isEmpty()) return;
        if (target != null) {
            // The text is changed in place, so the sticker keeps its position, size, font and
            // colour.
            target.getTextData().text = text;
            target.invalidate();
            return;
        }
        // A new text gets the size of the frame_make_meme dimension and the default white colour,
        // with no font set.
        TextStickerData data = new TextStickerData(activity.getResources().getDimension(R.dimen.frame_make_meme));
        data.text = text;
        // x -1 centres it across the width, and y is half the screen height, so on a 2400 px tall
        // screen the baseline sits at 1200.
        addText(activity, container, data, containerId, -1.0f, activity.getResources().getDisplayMetrics().heightPixels / 2.0f);
    }

    public boolean handleBackPressed(FragmentActivity activity) {
        return closeOpenPanel(activity);
    }

    /** Closes the text editor if it is open. */
    public boolean closeOpenPanel(FragmentActivity activity) {
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (editor == null) return false;
        activity.getSupportFragmentManager().beginTransaction().remove(editor).commitNowAllowingStateLoss();
        return true;
    }

    /**
     * Returns true when at least one selected sticker was deselected, so a caller can treat the
     * action as handled.
     */
    public static boolean deselectAll(FrameLayout container) {
        boolean any = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Only EditableTextSticker children are checked; other views in the container are
            // skipped.
            if (child instanceof EditableTextSticker && ((EditableTextSticker) child).isViewSelected()) {
                ((EditableTextSticker) child).setViewSelected(false);
                any = true;
            }
        }
        return any;
    }

    /** After recreation, an editor left open types into this manager's container. */
    public void reattach(FragmentActivity activity, FrameLayout container, int containerId) {
        this.container = container;
        this.containerId = containerId;
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        // A fragment restored by the framework does not keep its manager field, so the new manager
        // must be set here before its buttons are pressed. Its target is not kept either, so Done
        // then adds a new sticker.
        if (editor instanceof EditorFragment) ((EditorFragment) editor).manager = this;
    }

    public void saveInstanceState(Bundle bundle, FrameLayout container, String key) {
        ArrayList<Bundle> list = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only text stickers are saved; other children of the container are skipped, and the
            // saved order follows the child order.
            if (!(container.getChildAt(i) instanceof TextStickerView)) continue;
            TextStickerData data = ((TextStickerView) container.getChildAt(i)).getTextData();
            Bundle b = new Bundle();
            // All nine values of the current matrix are saved, so a restored sticker sits where it
            // was moved to.
            float[] values = new float[9];
            data.getMatrix().getValues(values);
            b.putFloatArray("matrix", values);
            b.putString("text", data.text);
            b.putString("font", data.fontPath);
            b.putFloat("size", data.textPaint.getTextSize());
            b.putInt("color", data.textPaint.getColor());
            b.putFloat("x", data.x);
            b.putFloat("y", data.y);
            list.add(b);
        }
        // A null key falls back to TAG; restoreInstanceState must be given the same key to find
        // the list.
        bundle.putParcelableArrayList(key != null ? key : TAG, list);
    }

    public void restoreInstanceState(FragmentActivity activity, Bundle bundle, FrameLayout container, int containerId,
                                     String key) {
        ArrayList<Bundle> list = bundle.getParcelableArrayList(key != null ? key : TAG);
        // Returns without change when nothing was saved under the key.
        if (list == null) return;
        for (Bundle b : list) {
            TextStickerData data = new TextStickerData(b.getFloat("size"));
            // The font is loaded only when one had been set, so a sticker without one keeps the
            // default typeface.
            if (b.getString("font") != null) data.setFont(b.getString("font"), activity);
            data.textPaint.setColor(b.getInt("color"));
            data.text = b.getString("text");
            // The saved values go straight into the live matrix before the view is built, so the
            // view starts at the saved position.
            data.getMatrix().setValues(b.getFloatArray("matrix"));
            // addText also sets this manager's container and id, so after a restore new texts go
            // into the same container.
            addText(activity, container, data, containerId, b.getFloat("x"), b.getFloat("y"));
        }
    }

    /** The text editor: a field with Done and Cancel. */
    public static class EditorFragment extends Fragment {
        TextStickerManager manager;
        TextStickerView target;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_text_editor, parent, false);
            final EditText field = v.findViewById(R.id.edt_text_editor);
            // The field is filled from the tapped text only on first creation; on recreation the
            // EditText restores what was being typed.
            if (target != null && savedInstanceState == null) field.setText(target.getTextData().text);
            v.findViewById(R.id.btn_text_editor_cancel).setOnClickListener(b -> manager.closeOpenPanel(getActivity()));
            v.findViewById(R.id.btn_text_editor_done).setOnClickListener(b -> {
                FragmentActivity activity = getActivity();
                // The editor is removed before the text is applied, and onTextEntered uses the
                // target and text captured here.
                manager.closeOpenPanel(activity);
                manager.onTextEntered(activity, target, field.getText().toString());
            });
            return v;
        }
    }
}

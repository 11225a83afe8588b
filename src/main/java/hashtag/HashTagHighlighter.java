/*
 * Re-scans the whole text after every change, strips the spans it placed before, and adds one span
 * per match of MediaUtils.HASH_TAG. That span is a plain colour span, or, with a listener, a
 * clickable span that reports group 1 of the match. highlight must run first, since getText and
 * getTags read the TextView it stores.
 */
package hashtag;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;

import core.MediaUtils;

/**
 * Colours the #hashtags of a TextView while its text changes and, with a listener, makes each one
 * clickable.
 */
public class HashTagHighlighter implements TextWatcher {
    private final int color;
    private final OnHashTagClickListener listener;
    private TextView textView;

    /**
     * Instances come from HighlighterFactory.create.
     */
    private HashTagHighlighter(int color, OnHashTagClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    public void highlight(TextView textView) {
        this.textView = textView;
        if (listener != null) {
            // LinkMovementMethod is what routes taps on the text to ClickableSpan.onClick.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.addTextChangedListener(this);
        // Setting the text to itself fires afterTextChanged, so text already present gets
        // highlighted.
        textView.setText(textView.getText());
    }

    public List<String> getTags() {
        return MediaUtils.extractHashTags(getText());
    }

    public CharSequence getText() {
        return textView.getText();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Old spans are removed first so rescans do not stack them; this removes every
        // ForegroundColorSpan on the text, not only those placed here.
        for (CharacterStyle span : text.getSpans(0, text.length(), CharacterStyle.class)) {
            if (span instanceof TagSpan || span instanceof ForegroundColorSpan) {
                text.removeSpan(span);
            }
        }
        Matcher matcher = MediaUtils.HASH_TAG.matcher(text);
        while (matcher.find()) {
            text.setSpan(listener != null ? new TagSpan(matcher.group(1)) : new ForegroundColorSpan(color),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private class TagSpan extends ClickableSpan {
        private final String tag;

        TagSpan(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View widget) {
            listener.onTagClick(tag);
        }

        @Override
        public void updateDrawState(android.text.TextPaint paint) {
            paint.setColor(color);
        }
    }

    public static class HighlighterFactory {
        public static HashTagHighlighter create(int color, OnHashTagClickListener listener) {
            return new HashTagHighlighter(color, listener);
        }
    }

    public interface OnHashTagClickListener {
        void onTagClick(String tag);
    }
}

// Stand-in for com.jaeger.library.SelectableTextHelper: a small replacement that lets the user select text in a
// TextView with Android's own text selection (long press, drag the handles). The selection menu offers
// "复制" (copy) and "删除" (delete); the choice and the selected text go to the OnSelectListener.
// The builder's colour and handle size are applied to the highlight and, on Android 10+, to the handles.
package com.jaeger.library;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class SelectableTextHelper {

    private static final int COPY = 1;
    private static final int DELETE = 2;

    private final TextView textView;
    private OnSelectListener listener;

    private SelectableTextHelper(Builder b) {
        textView = b.textView;
        textView.setTextIsSelectable(true);
        textView.setHighlightColor(b.selectedColor);
        // Below Android 10 the system's default handles are shown without the builder's colour or
        // size. The library draws its own handle views in the builder's colour and size.
        if (Build.VERSION.SDK_INT >= 29) {
            textView.setTextSelectHandle(handle(b));
            textView.setTextSelectHandleLeft(handle(b));
            textView.setTextSelectHandleRight(handle(b));
        }
        textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.clear();
                menu.add(Menu.NONE, COPY, 0, "复制");
                menu.add(Menu.NONE, DELETE, 1, "删除");
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                if (listener != null) {
                    listener.onShiShiSelected(selected());
                }
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int id = item.getItemId();
                if (id != COPY && id != DELETE) {
                    return false;
                }
                String text = selected();
                mode.finish();
                if (listener != null) {
                    listener.onSuccess(String.valueOf(id), text);
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    private static GradientDrawable handle(Builder b) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(b.cursorHandleColor);
        int px = Math.round(b.cursorHandleSizeInDp * b.textView.getResources().getDisplayMetrics().density);
        d.setSize(px, px);
        return d;
    }

    private String selected() {
        int start = Math.max(0, Math.min(textView.getSelectionStart(), textView.getSelectionEnd()));
        int end = Math.max(0, Math.max(textView.getSelectionStart(), textView.getSelectionEnd()));
        return textView.getText().subSequence(start, end).toString();
    }

    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public static class Builder {
        private final TextView textView;
        private int selectedColor = 0x6633B5E5;
        private int cursorHandleColor = 0xFF33B5E5;
        private int cursorHandleSizeInDp = 24;

        public Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder setSelectedColor(int color) {
            selectedColor = color;
            return this;
        }

        public Builder setCursorHandleColor(int color) {
            cursorHandleColor = color;
            return this;
        }

        public Builder setCursorHandleSizeInDp(int dp) {
            cursorHandleSizeInDp = dp;
            return this;
        }

        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }
    }
}

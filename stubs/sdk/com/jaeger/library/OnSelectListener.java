// Stand-in for the selectable-text listener of com.jaeger.library: hears the selection of a
// SelectableTextHelper's TextView and which menu action ("1" copy, "2" delete) the user chose for it.
package com.jaeger.library;

public interface OnSelectListener {
    /** The text selected right now, each time the selection menu shows or is refreshed. */
    void onShiShiSelected(String text);

    /** flag "1": the user chose copy; "2": delete. text: the selected text. */
    void onSuccess(String flag, String text);
}

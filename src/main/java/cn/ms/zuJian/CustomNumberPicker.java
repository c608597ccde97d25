/*
 * NumberPicker that restyles its text field as children are added: every addView overload funnels
 * into the three-argument one, which adds the child and then hands it to setNumberPicker.
 */
package cn.ms.zuJian;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import cn.ms.pages.R;

public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNumberPicker(Context context) {
        super(context);
    }

    @Override
    public void addView(View child) {
        addView(child, null);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // An index of -1 appends the child after the existing ones.
        addView(child, -1, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        setNumberPicker(child);
    }

    public void setNumberPicker(View child) {

        // Only an EditText child is restyled, to the huiSeCss color and text size 15 in the
        // default sp unit; other children are left as they are.
        if (child instanceof EditText){
            int color = this.getResources().getColor(R.color.huiSeCss);
            ((EditText) child).setTextColor(color);
            ((EditText) child).setTextSize(15);
        }
    }

    public void setNumberPickerDividerColor(NumberPicker numberPicker) {
    }

}

/*
 * On inflation, bind walks the whole child tree and attaches a handler to every RadioButton,
 * however deeply nested. When a button becomes checked, its handler unchecks every other
 * RadioButton in the tree, then reports the button's id to the listener stored here. Buttons added
 * after inflation get no handler.
 */
package xin.yue.ailslet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * RadioGroup whose RadioButtons may sit inside nested layouts (e.g. rows): one checked button in
 * the whole tree, and the listener hears its id.
 */
public class RadioGroupEx extends RadioGroup {
    private OnCheckedChangeListener listener;
    /**
     * True only while uncheckOthers runs; while it is set, each per-button handler returns at
     * once.
     */
    private boolean protect;

    public RadioGroupEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Stored here and not passed to super, so RadioGroup's own listener stays unset and only
        // the per-button handlers call this one.
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bind(this);
    }

    private void bind(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        // Events for buttons being unchecked are ignored; only the newly checked
                        // button drives the update.
                        if (!isChecked || protect) {
                            return;
                        }
                        protect = true;
                        uncheckOthers(RadioGroupEx.this, button);
                        protect = false;
                        if (listener != null) {
                            listener.onCheckedChanged(RadioGroupEx.this, button.getId());
                        }
                    }
                });
            } else if (child instanceof ViewGroup) {
                bind((ViewGroup) child);
            }
        }
    }

    private void uncheckOthers(ViewGroup group, CompoundButton checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A RadioButton is never searched into, while other ViewGroups are searched
            // recursively, so buttons inside rows are found.
            if (child instanceof RadioButton && child != checked) {
                ((RadioButton) child).setChecked(false);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, checked);
            }
        }
    }
}

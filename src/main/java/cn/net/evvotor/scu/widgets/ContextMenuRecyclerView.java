/*
 * A RecyclerView subclass that only forwards the three standard view constructors. It can
 * therefore be inflated from XML with or without a default style, and it behaves exactly like
 * RecyclerView.
 */
package cn.net.evvotor.scu.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ContextMenuRecyclerView extends RecyclerView {

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

// Small stand-in for the expandable-selector library, written for this project: only what its callers use.
package com.karumi.expandableselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of buttons, one per item. Collapsed, only the first shows, and clicking it expands the
 * selector; expanded, every click goes to the listener.
 */
public class ExpandableSelector extends LinearLayout {

    private final List<ExpandableItem> items = new ArrayList<>();
    private OnExpandableItemClickListener listener;
    private boolean expanded;

    public ExpandableSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void showExpandableItems(List<ExpandableItem> expandableItems) {
        items.clear();
        items.addAll(expandableItems);
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            Button button = new Button(getContext());
            button.setText(items.get(i).getTitle());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!expanded) {
                        setExpanded(true);
                    } else if (listener != null) {
                        listener.onExpandableItemClickListener(index, v);
                    }
                }
            });
            addView(button);
        }
        setExpanded(false);
    }

    public void setOnExpandableItemClickListener(OnExpandableItemClickListener listener) {
        this.listener = listener;
    }

    public ExpandableItem getExpandableItem(int index) {
        return items.get(index);
    }

    public void updateExpandableItem(int index, ExpandableItem item) {
        items.set(index, item);
        ((Button) getChildAt(index)).setText(item.getTitle());
    }

    public void collapse() {
        setExpanded(false);
    }

    /**
     * Expanding and collapsing here just show or hide every button after the first, at once, with
     * none of the library's animations.
     */
    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
        }
    }
}

// Small stand-in for the expandable-selector library, written for this project: only what its callers use.
package com.karumi.expandableselector;

import android.view.View;

/**
 * Told which item of an expanded selector was clicked, and its button.
 */
public interface OnExpandableItemClickListener {

    void onExpandableItemClickListener(int index, View view);
}

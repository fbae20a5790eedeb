// Small stand-in for the expandable-selector library, written for this project: only what its callers use.
package com.karumi.expandableselector;

/**
 * One entry of an ExpandableSelector, shown as a button with its title.
 */
public class ExpandableItem {

    private final String title;

    public ExpandableItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

// Small stand-in for the material-timeline-view library, written for this project: only what its callers use.
package pl.hypeapp.materialtimelineview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One step of a timeline: a plain container for the step's views.
 */
public class MaterialTimelineView extends LinearLayout {

    public MaterialTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

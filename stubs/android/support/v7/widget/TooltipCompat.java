// Stand-in for the appcompat-v7 android.support.v7.widget.TooltipCompat: the framework View tooltip.
package android.support.v7.widget;

import android.view.View;

public class TooltipCompat {
    public static void setTooltipText(View view, CharSequence tooltipText) {
        // Needs API 26; TooltipCompat also shows tooltips on older releases.
        view.setTooltipText(tooltipText);
    }
}

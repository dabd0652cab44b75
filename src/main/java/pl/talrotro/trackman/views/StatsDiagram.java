/*
 * A compound widget that inflates its own layout, holding a StatsChart, a title and a value text,
 * and sets them up from XML attributes. init reads the StatsDiagram styleable once, passes the
 * colours and the fraction to the chart and the title and value to the text views, then recycles
 * the TypedArray. After that, the public setters pass straight through to these children.
 */
package pl.talrotro.trackman.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.talrotro.trackman.R;

public class StatsDiagram extends FrameLayout {
    private StatsChart chart;
    private TextView title;
    private TextView shownValue;
    private FrameLayout flTitle;

    public StatsDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating into this view must happen before the findViewById calls below, which look up
        // the inflated children.
        inflater.inflate(R.layout.custom_stats_diagram, this);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.StatsDiagram);

        chart = (StatsChart)findViewById(R.id.sc_chart);
        // The defaults match StatsChart's own paints: blue for active, grey for inactive, and
        // nothing active.
        chart.setActiveColor(ta.getColor(R.styleable.StatsDiagram_activeColor, Color.BLUE));
        chart.setInactiveColor(ta.getColor(R.styleable.StatsDiagram_inactiveColor, Color.GRAY));
        chart.setPercentActive(ta.getFloat(R.styleable.StatsDiagram_percentActive, 0.f));

        title = (TextView)findViewById(R.id.tv_title);
        setDiagramTitle(ta.getText(R.styleable.StatsDiagram_diagramTitle));

        shownValue = (TextView)findViewById(R.id.tv_value);
        shownValue.setText(ta.getText(R.styleable.StatsDiagram_shownValue));
        // No attribute can be read after recycle, so every read above must come first.
        ta.recycle();
    }

    /**
     * Sets title of the diagram
     * Title will be hidden if null/empty text is set
     * @param title text of the title
     */
    public void setDiagramTitle(CharSequence title) {
        this.title.setText(title);
        if (TextUtils.isEmpty(title)) {
            this.title.setVisibility(GONE);
        } else {
            this.title.setVisibility(VISIBLE);
        }
    }

    public void setPercentActive(float percent) {
        chart.setPercentActive(percent);
    }

    public void setShownValue(String value) {
        shownValue.setText(value);
    }

    public float getTitleHeight() {
        return title.getHeight();
    }

    /**
     * Fractional heights are truncated, so 20.9 becomes 20 px.
     */
    public void setTitleHeight(float height) {
        title.setHeight((int)height);
    }
}

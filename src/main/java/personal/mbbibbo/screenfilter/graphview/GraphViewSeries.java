/*
 * Keeps a series' points in an array that appendData replaces with a new, trimmed copy. It also
 * remembers every GraphView it was added to, so each can be scrolled and redrawn when a point
 * arrives. GraphView reads values directly on each draw.
 */
package personal.mbbibbo.screenfilter.graphview;

import java.util.ArrayList;
import java.util.List;

/** The points of one line, in increasing x, and the graphs that show them. */
public class GraphViewSeries {
    GraphView.GraphViewData[] values;
    private final List<GraphView> graphViews = new ArrayList<GraphView>();

    public GraphViewSeries(GraphView.GraphViewData[] values) {
        this.values = values;
    }

    void addGraphView(GraphView graphView) {
        graphViews.add(graphView);
    }

    /**
     * Adds value after the last point, dropping the oldest points so at most maxDataCount remain.
     * With scrollToEnd the graphs move their x window to end at the new point.
     */
    public void appendData(GraphView.GraphViewData value, boolean scrollToEnd, int maxDataCount) {
        // kept is how many old points survive. 5 points with maxDataCount 3 keep the last 2 and
        // add one, for 3. 2 points with maxDataCount 10 keep both and grow to 3.
        int kept = Math.min(values.length, maxDataCount - 1);
        GraphView.GraphViewData[] newValues = new GraphView.GraphViewData[kept + 1];
        // Copies from the end, so the oldest points are the ones dropped.
        System.arraycopy(values, values.length - kept, newValues, 0, kept);
        newValues[kept] = value;
        values = newValues;
        for (GraphView graphView : graphViews) {
            // Scrolling is optional; every graph is invalidated either way.
            if (scrollToEnd) {
                graphView.scrollToEnd(value.valueX);
            }
            graphView.invalidate();
        }
    }
}

/*
 * Collects ChartPoints in the order they are added, plus an ARGB line colour that ValueLineChart
 * reads directly when drawing.
 */
package personal.mbbibbo.screenfilter.graphalwaysview;

import java.util.ArrayList;
import java.util.List;

/** The points of one line of a ValueLineChart, in display order, and the line's colour. */
public class ChartSeries {
	final List<ChartPoint> points = new ArrayList<ChartPoint>();
	/**
	 * Opaque black until setColor.
	 */
	int color = 0xFF000000;

	public ChartSeries() {
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void addPoint(ChartPoint point) {
		points.add(point);
	}
}

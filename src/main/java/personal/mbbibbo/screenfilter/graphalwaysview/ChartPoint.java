/*
 * Holds a label and a value fixed at construction; ValueLineChart reads the package-visible fields
 * directly.
 */
package personal.mbbibbo.screenfilter.graphalwaysview;

/** One point of a ValueLineChart: a label shown under it and its value. */
public class ChartPoint {
	final String label;
	final float value;

	public ChartPoint(String label, float value) {
		this.label = label;
		this.value = value;
	}
}

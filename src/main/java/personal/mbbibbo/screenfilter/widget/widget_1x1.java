/*
 * Inherits all behavior; updateWidget matches this class name to pick the 1x1 layout.
 */
package personal.mbbibbo.screenfilter.widget;

public class widget_1x1 extends widget {

}

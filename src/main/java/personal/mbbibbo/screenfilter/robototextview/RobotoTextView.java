/*
 * Adds nothing to TextView: each constructor passes its arguments straight to the matching
 * superclass constructor, so it acts as a TextView, including when inflated from XML.
 */
package personal.mbbibbo.screenfilter.robototextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's text view for titles and values; a plain TextView to callers. */
public class RobotoTextView extends TextView {
	public RobotoTextView(Context context) {
		super(context);
	}

	public RobotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}

/*
 * Subclass of CheckBox with the three standard View constructors, each passing its arguments
 * straight to CheckBox and adding no behaviour, so a layout can inflate it by this class name.
 */
package personal.mbbibbo.screenfilter.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** The app's check box; a plain CheckBox to callers. */
public class CustomCheckBox extends CheckBox {
	public CustomCheckBox(Context context) {
		super(context);
	}

	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}

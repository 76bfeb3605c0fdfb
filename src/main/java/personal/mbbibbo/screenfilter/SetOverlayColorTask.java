/*
 * Applies a stored ARGB background color to a view when run, with no animation. Call configure
 * first to set the color and view; it returns the same instance, ready to post.
 */
package personal.mbbibbo.screenfilter;

import android.app.Service;
import android.graphics.Color;
import android.widget.LinearLayout;

class SetOverlayColorTask implements java.lang.Runnable
{
	final Service service;
	
	private int alpha;
	private int red;
	private int green;
	private int blue;
	private LinearLayout view;
	
	SetOverlayColorTask(Service service)
    {
        this.service = service;
    }
	
	public Runnable configure(int alpha, int red, int green, int blue, LinearLayout view)
	{
		this.alpha = alpha;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.view = view;
		return this;
	}

	@Override
	public void run()
	{
		try
		{
			// A failure, such as a view left null because configure was never called, is printed
			// and then ignored.
			view.setBackgroundColor(Color.argb(alpha, red, green, blue));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

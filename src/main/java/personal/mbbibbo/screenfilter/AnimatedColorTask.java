/*
 * Holds one pending background color and target view, and applies them when run, starting the
 * slide animation first if it is enabled. Call configure before run; it returns the same instance,
 * ready to post.
 */
package personal.mbbibbo.screenfilter;

import android.app.Service;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

// Updates color w/slide animation if enabled.
class AnimatedColorTask implements java.lang.Runnable
{
	final Service service;
	
	private int alpha;
	private int red;
	private int green;
	private int blue;
	private LinearLayout view;
	
	AnimatedColorTask(Service service)
	{
	    this.service = service;
	}
	
	/**
	 * Each call overwrites the previous values, so one instance only ever holds the latest color
	 * and view.
	 */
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
			if (Preferences.showAnimationEffect)
			{
				Animation slide = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.slide_left_to_right);
				view.startAnimation(slide);
			}

			// Color.argb packs the four components; for example 128, 255, 0, 0 gives
			// half-transparent red.
			view.setBackgroundColor(Color.argb(alpha, red, green, blue));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

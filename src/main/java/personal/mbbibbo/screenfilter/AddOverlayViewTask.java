/*
 * Builds full-screen overlay window parameters and attaches the service's filter layout to the
 * window manager. It reads the layout from the service at the moment it runs, not when it is
 * created.
 */
package personal.mbbibbo.screenfilter;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

class AddOverlayViewTask implements Runnable
{
	final ScreenFilterService service;
	
	AddOverlayViewTask(ScreenFilterService service)
	{
		this.service = service;
	}
	
	@Override
	public void run()
	{
		// The window fills the screen, never takes key focus and uses a translucent pixel format,
		// so a partly transparent background color blends over whatever lies beneath it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
				PixelFormat.TRANSLUCENT);

		// Anchors the overlay window to the top edge of the screen.
		params.gravity = Gravity.TOP;

		try
		{
			// Nothing is added while the layout is null; addView failures, such as adding an
			// attached view again or a missing overlay permission, are logged.
			if (service.filterParentLayout != null)
			{
				WindowManager windowManager = (WindowManager)service.getSystemService(Context.WINDOW_SERVICE);
				windowManager.addView(service.filterParentLayout,  params);
			}
		}
		catch (Exception e)
		{
			Log.i("ScreenFilterService", "screenfilter overlay not added : " + Log.getStackTraceString(e));
		}
	}
}

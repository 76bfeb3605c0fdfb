/*
 * Makes a view VISIBLE when run. Call setView first; it returns the same instance. Any failure,
 * such as a null view, is silently ignored.
 */
package personal.mbbibbo.screenfilter;

import android.app.Service;
import android.view.View;
import android.widget.LinearLayout;

class ShowViewTask implements Runnable
{
	final Service service;
	
	private LinearLayout view;
	
	ShowViewTask(Service service)
    {
        this.service = service;
    }
	
	public Runnable setView(LinearLayout view)
	{
		this.view = view;
		return this;
	}

	@Override
	public void run()
	{
		try
		{
			view.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
		}
	}
}

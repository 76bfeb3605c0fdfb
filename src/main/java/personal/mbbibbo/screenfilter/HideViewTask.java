/*
 * Sets a view to GONE when run, so it stops drawing and takes no layout space. Call setView first;
 * it returns the same instance. Any failure is ignored.
 */
package personal.mbbibbo.screenfilter;

import android.app.Service;
import android.view.View;
import android.widget.LinearLayout;

class HideViewTask implements Runnable   
{
	final Service service;
	
	private LinearLayout view;
	
	HideViewTask(Service service)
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
			view.setVisibility(View.GONE);
		}
		catch (Exception e)
		{
		}
	}
}

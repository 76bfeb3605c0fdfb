package personal.mbbibbo.screenfilter;

import android.view.View;
import android.widget.LinearLayout;

class HideViewTask implements Runnable   
{
	final ScreenFilterService service;
	
	private LinearLayout view;
	
	HideViewTask(ScreenFilterService service)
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
			// GONE also frees the layout space; without setView first the view is null and the
			// error is ignored.
			view.setVisibility(View.GONE);
		}
		catch (Exception e)
		{
		}
	}
}

package personal.mbbibbo.screenfilter;

import android.view.View;
import android.widget.LinearLayout;

class ShowViewTask implements Runnable
{
	final ScreenFilterService service;
	
	private LinearLayout view;
	
	ShowViewTask(ScreenFilterService service)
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
			// setView must come first; otherwise the view is null and the error is ignored.
			view.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
		}
	}
}

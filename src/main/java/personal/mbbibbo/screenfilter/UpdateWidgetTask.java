/*
 * Runnable that holds one widget id together with its manager and context; when run, it replaces
 * that widget's views with the ones ScreenFilterService.buildWidgetViews builds when its last
 * argument is false.
 */
package personal.mbbibbo.screenfilter;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * Gives a home-screen widget its settled look after the short progress look that updateUI shows.
 */
class UpdateWidgetTask implements Runnable
{
	final ScreenFilterService service;
	private final Context context;
	private final AppWidgetManager manager;
	/**
	 * One task serves one widget id, so each widget that needs redrawing gets its own task.
	 */
	private final int appWidgetId;

	UpdateWidgetTask(ScreenFilterService service, Context context, AppWidgetManager manager, int appWidgetId)
	{
		this.service = service;
		this.context = context;
		this.manager = manager;
		this.appWidgetId = appWidgetId;
	}

	@Override
	public void run()
	{
		manager.updateAppWidget(appWidgetId, service.buildWidgetViews(context, manager, appWidgetId, false));
	}
}

/*
 * Draws a one-button home-screen toggle for widget instances whose provider is widget_1x1. The
 * button shows the on or off image and sends a click broadcast chosen from the loaded preferences.
 * onUpdate passes each given id to updateWidget. Because updateWidget is static, it can also
 * redraw a single widget outside an update cycle, given a manager and an id.
 */
package personal.mbbibbo.screenfilter.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import personal.mbbibbo.screenfilter.R;
import personal.mbbibbo.screenfilter.Preferences;

public class widget extends AppWidgetProvider {
	
	
	/**
	 * Returns without drawing if the manager has no info, provider or class name for the id.
	 * Providers other than widget_1x1 are also left untouched.
	 */
	public static void updateWidget( Context context , AppWidgetManager manager , int appWidgetId ){
		AppWidgetProviderInfo info = manager.getAppWidgetInfo( appWidgetId );
		if( info == null ) return;
		if( info.provider == null ) return;
		if( info.provider.getClassName() == null ) return;
		
		if( info.provider.getClassName().equals( widget_1x1.class.getName() ) ){
			RemoteViews views = new RemoteViews( context.getPackageName() , R.layout.widget_1x1 );
			// Loads before turnOn is read, so the image and mode reflect preferences as loaded on
			// each redraw.
			Preferences.load( context );
			if( Preferences.turnOn ){
				views.setImageViewResource( R.id.widget_backimg , R.drawable.widget_on );
				Intent intent = new Intent( "personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF" );
				intent.putExtra( "MODE" , 13 );
				// Request code 2 (the notification's power button uses 1) with FLAG_UPDATE_CURRENT reuses
				// one PendingIntent and replaces its MODE extra, so the button carries the current state's mode.
				views.setOnClickPendingIntent( R.id.widget_btn ,
						PendingIntent.getBroadcast( context , 2 , intent , PendingIntent.FLAG_UPDATE_CURRENT ) );
			}else{
				views.setImageViewResource( R.id.widget_backimg , R.drawable.widget_off );
				Intent intent = new Intent( "personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF" );
				// Both states share one action, and only the extra differs: the off state sends
				// MODE 12, the on state sends 13.
				intent.putExtra( "MODE" , 12 );
				views.setOnClickPendingIntent( R.id.widget_btn ,
						PendingIntent.getBroadcast( context , 2 , intent , PendingIntent.FLAG_UPDATE_CURRENT ) );
			}
			// Replaces the views of this one id only.
			manager.updateAppWidget( appWidgetId , views );
		}
	}
	
	
    @Override
    public void onDeleted( Context context , int[] appWidgetIds ){
        super.onDeleted( context , appWidgetIds );
    }

    @Override
    public void onDisabled( Context context ){
        super.onDisabled( context );
    }

    @Override
    public void onEnabled( Context context ){
        super.onEnabled( context );
    }

    @Override
    public void onUpdate( Context context , AppWidgetManager appWidgetManager , int[] appWidgetIds ){
        super.onUpdate( context , appWidgetManager , appWidgetIds );
        
        // Each id is redrawn on its own, and an empty array draws nothing.
        for( int appWidgetId : appWidgetIds ){
        	updateWidget( context , appWidgetManager , appWidgetId );
        }
    }
}

/*
 * Wraps a finish call on the given EyeRelaxDummyActivity in a Runnable so that it can be posted or
 * scheduled to run later.
 */
package personal.mbbibbo.screenfilter;

// Finishes the activity
class FinishActivityTask implements Runnable
{
	final EyeRelaxDummyActivity activity;
	
	FinishActivityTask(EyeRelaxDummyActivity eyeRelaxDummyActivity)
    {
    	this.activity = eyeRelaxDummyActivity;
    }
    
    @Override
    public void run()
    {
    	activity.finish();
    }
}

/*
 * Runnable that, when run, makes the service force-stop its Android location updates.
 */
package personal.mbbibbo.screenfilter;

class AndroidLocationTimeoutTask implements Runnable
{
  final ScreenFilterService service;

  AndroidLocationTimeoutTask(ScreenFilterService service)
  {
    this.service = service;
  }

  @Override
  public void run()
  {
    service.stopAndroidLocationUpdatesForce();
  }
}

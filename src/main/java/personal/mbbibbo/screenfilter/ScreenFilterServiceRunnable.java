package personal.mbbibbo.screenfilter;

/**
 * Forces location updates off on the service when run.
 */
class ScreenFilterServiceRunnable implements Runnable
{
  final ScreenFilterService service;

  ScreenFilterServiceRunnable(ScreenFilterService service)
  {
    this.service = service;
  }

  @Override
  public void run()
  {
    service.stopAndroidLocationUpdatesForce();
  }
}

package personal.mbbibbo.screenfilter;

// The watch filter service's binder. The watch has no alarms, so only setFilterOn acts: it
// refreshes the watch filter from the settings.
class FilterServiceStub extends IScreenFilterService.Stub
{
	final ScreenFilterServiceWatch service;

	FilterServiceStub(ScreenFilterServiceWatch service)
	{
		this.service = service;
	}

	@Override
	public boolean setFilterOn(boolean state)
	{
		service.refreshFilter(state);
		return true;
	}

	@Override public boolean isFilterOn() { return true; }
	@Override public boolean isNightMode() { return true; }
	@Override public boolean setNightMode(boolean state) { return true; }
	@Override public boolean setBlueFilter(boolean state) { return true; }
	@Override public boolean setGrayscale(boolean state) { return true; }
	@Override public boolean setInverted(boolean state) { return true; }
	@Override public boolean setDimmed(boolean state) { return true; }
	@Override public boolean setAutoStart(boolean state) { return true; }
}

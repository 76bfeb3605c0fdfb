package personal.mbbibbo.screenfilter;

//Our interprocess communication binder.
class ServiceControlBinder extends IScreenFilterService.Stub
{
	final ScreenFilterService service;

	/**
	 * Binder calls from other processes arrive on binder threads, not the main thread.
	 */
	ServiceControlBinder(ScreenFilterService service)
	{
		this.service = service;
	}

	/**
	 * Every method here returns true whatever the service call does, so callers cannot read state
	 * from the result.
	 */
	@Override 
	public boolean isFilterOn() 
	{
		service.scheduleHourlyBrightnessUpdate();
		return true; 
	}

	// Turn on/off the filter.
	@Override 
	public boolean setFilterOn(boolean state) 
	{ 
		service.updateUI(state);
		return true; 
	}

	@Override 
	public boolean isNightMode() 
	{ 
		service.cancelAutoBrightnessAlarm(false);
		return true; 
	}

	// Turn on/off the night mode.
	@Override 
	public boolean setNightMode(boolean state) 
	{ 
		service.applySunsetSunriseSchedule(state);
		return true; 
	}

	// Turn on/off blue filter.
	@Override 
	public boolean setBlueFilter(boolean state) 
	{ 
		service.cancelSunAlarm(state);
		return true; 
	}

	// Turn on/off grayscale mode.
	@Override 
	public boolean setGrayscale(boolean state) 
	{ 
		service.setUserOnAlarm(state);
		return true; 
	}

	// Turn on/off the inverted screen.
	@Override 
	public boolean setInverted(boolean state) 
	{ 
		service.cancelUserOnAlarm(state);
		return true; 
	}

	// Turn on/off dimming.
	@Override 
	public boolean setDimmed(boolean state) 
	{ 
		service.setUserOffAlarm(state);
		return true; 
	}

	@Override 
	public boolean setAutoStart(boolean state) 
	{ 
		service.cancelUserOffAlarm(state);
		return true; 
	}
}

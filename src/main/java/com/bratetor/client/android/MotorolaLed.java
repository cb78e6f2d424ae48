/*
 * Switches a device flashlight on and off through an Android hardware service reached by
 * reflection, shared as one instance from getInstance.
 */
package com.bratetor.client.android;

import android.os.IBinder;

import java.lang.reflect.Method;

public final class MotorolaLed {

	private static MotorolaLed mInstance;

	/**
	 * Creates the instance on the first call and returns it afterwards; if construction fails,
	 * nothing is stored and the next call tries again.
	 */
	public static MotorolaLed getInstance() throws Exception {
		if (mInstance != null)
			return mInstance;
		try {
			mInstance = new MotorolaLed();
		} catch (Exception e) {
			throw e;
		}
		return mInstance;
	}

	private Object svc = null;
	private Method getFlashlightEnabled = null;
	private Method setFlashlightEnabled = null;

	/**
	 * Gets the "hardware" binder from android.os.ServiceManager, wraps it with
	 * IHardwareService.Stub.asInterface, and resolves both flashlight methods on the result; any
	 * failure becomes a generic exception without its cause.
	 */
	public MotorolaLed() throws Exception {
		try {
			Class<?> ServiceManager = Class
					.forName("android.os.ServiceManager");
			Method getService = ServiceManager.getMethod("getService",
					new Class[] { String.class });
			Object oService = getService.invoke(null,
					new Object[] { "hardware" });
			Class<?> HardwareService = Class
					.forName("android.os.IHardwareService$Stub");
			Method asInterface = HardwareService.getMethod("asInterface",
					new Class[] { IBinder.class });
			this.svc = asInterface.invoke(null, new Object[] { oService });
			Class hardwareServiceClass = this.svc.getClass();
			this.getFlashlightEnabled = hardwareServiceClass.getMethod(
					"getFlashlightEnabled", new Class[0]);
			this.setFlashlightEnabled = hardwareServiceClass.getMethod(
					"setFlashlightEnabled", new Class[] { Boolean.TYPE });
		} catch (Exception e) {
			throw new Exception("LED could not be initialized");
		}
	}

	public void enable(boolean isEnabled) throws Exception {
		try {
			this.setFlashlightEnabled.invoke(this.svc,
					new Object[] { Boolean.valueOf(isEnabled) });
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * True only when the service returns Boolean true; errors from the reflective call propagate.
	 */
	public boolean isEnabled() throws Exception {
		try {
			return this.getFlashlightEnabled.invoke(this.svc, new Object[0])
					.equals(Boolean.valueOf(true));
		} catch (Exception e) {
			throw e;
		}
	}
}

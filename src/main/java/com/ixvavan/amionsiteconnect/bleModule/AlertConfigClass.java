/*
 * Holds one alert configuration, made of a trigger pair plus retry and per-day limits; Copy
 * returns a copy whose trigger object is also new.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class AlertConfigClass
{
	AlertTrigClass trig=new AlertTrigClass();
	short AlertRetries;
	short MaximumAlertsPerDay;

	public AlertConfigClass Copy()
	{
		AlertConfigClass acc=new AlertConfigClass();
		acc.trig = trig.Copy();
		acc.AlertRetries = AlertRetries;
		acc.MaximumAlertsPerDay = MaximumAlertsPerDay;
		return acc;
	}
}

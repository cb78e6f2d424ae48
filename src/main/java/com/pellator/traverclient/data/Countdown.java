/*
 * Holds a remaining time as days, hours, minutes and seconds. Each reduceSecond call takes off one
 * second, borrowing from the larger units in a chain. hasEnded reports when all four are zero, and
 * toString prints them zero-padded and colon-separated.
 */
package com.pellator.traverclient.data;

public class Countdown {
	
	public int days;
	public int hours;
	public int minutes;
	public int seconds;
	
	public Countdown(int days,int hours, int minutes, int seconds)
	{
		this.days = days;
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}
	/**
	 * Splits a total of seconds. For example, 90061 gives 1 second, then 1501 minutes leave 1
	 * minute, then 25 hours give 1 hour and 1 day. Zero or negative input leaves every field at 0.
	 */
	public Countdown(long seconds)
	{
		if (seconds > 0)
		{
			this.seconds = (int) (seconds % 60);
			long min = seconds/60;
			this.minutes = (int) (min % 60);
			long hour = min/60;
			this.hours = (int) (hour % 24);
			this.days = (int) (hour / 24);
		}
		
	}
	public boolean hasEnded()
	{
		return days == 0 && hours == 0 && minutes == 0 && seconds == 0;
	}
	/**
	 * At 0 seconds with time left, seconds wrap to 59 and a minute is borrowed, so 1:00:00:00
	 * becomes 0:23:59:59. At all zeros the countdown stays at zero.
	 */
	public void reduceSecond()
	{
		if (this.seconds >= 1)
		{
			this.seconds-- ;
		}
		else if (this.days > 0|| this.hours > 0||this.minutes > 0)
		{
			this.seconds = 59;
			this.reduceMinute();
		}
		else this.seconds = 0;
	}
	private void reduceMinute()
	{
		if (this.minutes >= 1)
		{
			this.minutes-- ;
		}
		else if (this.days > 0 || this.hours > 0)
		{
			this.minutes = 59;
			this.reduceHour();
		}
		else this.minutes = 0;
	}
	private void reduceHour()
	{
		if (this.hours >= 1)
		{
			this.hours-- ;
		}
		else if (this.days > 0)
		{
			this.hours = 23;
			this.reduceDay();
		}
		else this.hours = 0;
	}
	private void reduceDay()
	{
		if (this.days >= 1)
		{
			this.days-- ;
		}
		else{
			this.days = 0;
		}
	}
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getDays());
		sb.append(":");
		sb.append(getHours());
		sb.append(":");
		sb.append(getMinutes());
		sb.append(":");
		sb.append(getSeconds());
		return sb.toString();
	}
	/**
	 * Pads only values below 10, so 100 or more days print three digits.
	 */
	public String getDays() {
		return (this.days<10?"0":"") + this.days;
	}

	public String getHours() {
		return (this.hours<10?"0":"") + this.hours;
	}

	public String getMinutes() {
		return (this.minutes<10?"0":"") + this.minutes;
	}

	public String getSeconds() {
		return (this.seconds<10?"0":"") + this.seconds;
	}

}

package fi.fenravo.kit.sanomakit_analytics_google.events;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_base.TimerInitializationException;

import java.util.Calendar;
import java.util.Date;

/**
 * Event that contains the time interval for an action.
 *
 * This event should be used to log the timing of specific events throughout your application.
   This allows you to see how long the user is awaiting the loading of part of your content.
 */
public class TimingEvent extends Event {
	/**
	 * Null until startTimer runs. Both stop methods throw while it is null.
	 */
	private Date startTime;
	/**
	 * Stays 0 until the timer is stopped or a value is set directly.
	 */
	private long timingInterval;
	private String timingCategory;
	private String timingName;
	private String timingLabel;

	/**
	 * Creates an new TimingEvent.
	 *
	 * @param category Timing category (Google Analytics only)
	 * @param name Timing variable
	 * @param label Timing label
     */
	public TimingEvent(String category, String name, String label) {
		// This constructor leaves the timer unstarted, so startTimer must be called before either
		// stop method.
		this.timingCategory = category;
		this.timingName = name;
		this.timingLabel = label;
	}

	/**
	 * Creates an new TimingEvent and optionally automatically starts the timer.
	 *
	 * @param category Timing category (Google Analytics only)
	 * @param name Timing variable
	 * @param label Timing label
	 * @param autoStartTimer Automatically start the timer on creation
     */
	public TimingEvent(String category, String name, String label, boolean autoStartTimer) {
		this.timingCategory = category;
		this.timingName = name;
		this.timingLabel = label;

		if (autoStartTimer) {
			startTimer();
		}
	}

	/**
	 * Starts the timer for this TimingEvent.
	 * This might be useful if an event needs to be started and stopped at different locations
	 * in your application.
     */
	public void startTimer() {
		// Calling this again restarts the timer. The time is wall-clock time, so a clock change
		// between start and stop changes the interval.
		this.startTime = Calendar.getInstance().getTime();
	}

	/**
	 * Stop the timer and set getTimingInterval value.
	 * @throws TimerInitializationException if the timer has not been started.
     */
	public void stopTimer() throws TimerInitializationException {
		if (this.startTime == null) {
			throw new TimerInitializationException("Timer has not been started.");
		}

		Date endTime = Calendar.getInstance().getTime();
		// For example, a start at 1000 ms and a stop at 1250 ms give 250. The start time is kept,
		// so a second stop measures again from the same start.
		this.timingInterval = endTime.getTime() - startTime.getTime();
	}

	/**
	 * Stops the timer of this TimingEvent and sends the event directly to Engine.
	 * @throws TimerInitializationException if the timer has not been started.
     */
	public void stopTimerAndSendEvent() throws TimerInitializationException {
		// Checked before sending, so an event whose timer was never started is never sent.
		if (this.startTime == null) {
			throw new TimerInitializationException("Timer has not been started.");
		}

		Date endTime = Calendar.getInstance().getTime();
		this.timingInterval = endTime.getTime() - startTime.getTime();
		// The interval is set before sending, so the backends receive the measured value.
		Engine.send(this);
	}

	/**
	 * Get the timing category of the event (Google Analytics only).
	 */
	public String getTimingCategory() {
		return timingCategory;
	}

	/**
	 * Set the timing category of the event (Google Analytics only).
	 */
	public void setTimingCategory(String timingCategory) {
		this.timingCategory = timingCategory;
	}

	/**
	 * Get the timing variable of the event.
	 */
	public String getTimingName() {
		return timingName;
	}

	/**
	 * Set the timing variable of the event.
	 */
	public void setTimingName(String timingName) {
		this.timingName = timingName;
	}

	/**
	 * Get the timing label of the event.
	 */
	public String getTimingLabel() {
		return timingLabel;
	}

	/**
	 * Set the timing label of the event.
     */
	public void setTimingLabel(String timingLabel) {
		this.timingLabel = timingLabel;
	}

	/**
	 * Get the time interval of this event in milliseconds.
	 * This is only available when the timer has been stopped.
     */
	public long getTimingInterval() {
		return timingInterval;
	}

	/**
	 * Set the time interval of this event in milliseconds.
     */
	public void setTimingInterval(long timingInterval) {
		this.timingInterval = timingInterval;
	}
}

/** DELAY TEMPORIZER, IN MILISECONDS. */

/**
 * This class represents a delay timer. The timer sets up the 
 * desired delay and checks to see if the timer has expired.
 */
public final class DelayTimer
{
	/** The length of time for the delay timer. */
	public long delay;
	
	/** The end time for the delay timer. */
	private long endTime;
	
	/** The current time for the delay timer. */
	private long now;

	/** Creates the delay timer with the given delay. */
	public DelayTimer(long delay)
	{
		// Set the delay timer.
		this.delay = delay;
	}

	/** Retrieves the remaining delay amount for this timer. */
	public final long remaining()
	{
		return (endTime - now);
	}

	/**
	 * Checks the delay timer. This will be called until the delay
	 * timer has expired.
	 */
	public final boolean isExpired()
	{
		// Retrieve the current time from the system.
		now = System.currentTimeMillis();

		// The first call after construction or expiry arms the timer, so the delay counts from
		// that call, not from construction.
		if (endTime == 0) endTime = now + delay;

		// Clearing endTime makes the next call start a fresh delay, so the timer repeats for as
		// long as it is polled.
		if (now >= endTime)
		{
			// Reset the end time for this timer.
			endTime = 0;
			
			// Indicate that the delay timer has expired.
			return true;
		}

		// Indicate that the timer has not expired.
		return false;
	}
}

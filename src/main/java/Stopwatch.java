/**
 * Keeps the first start time and the elapsed milliseconds. Each is set only while still zero.
 */
public final class Stopwatch
{
	private long startTime;

	public long elapsedTime;

	public final void start()
	{
		if (startTime == 0)
		{
			this.startTime = System.currentTimeMillis();
		}
	}

	public final void stop()
	{
		if (elapsedTime == 0)
		{
			this.elapsedTime = (System.currentTimeMillis() - startTime);
		}
	}
}

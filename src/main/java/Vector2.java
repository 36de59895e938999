/**
 * Both components are 16.16 fixed point. Use setFixed for whole numbers and set for values that
 * are already fixed.
 */
public final class Vector2
{
	/** Represents the x-axis value. */
	/** The values are in fixed point. */
	public int x;

	/** Represents the y-axis value. */
	/** The values are in fixed point. */
	public int y;

	/** Creates an empty vector. */
	public Vector2()
	{
		x = 0;
		y = 0;
	}
	
	/** Creates a vector using the specified values. */
	public Vector2(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	/** Creates a new vector based on the given vector. */
	public Vector2(Vector2 direction)
	{
		x = direction.x;
		y = direction.y;
	}

	/**
	 * Sets each axis to the corresponding value as fixed.
	 */
	public final void setFixed(int x, int y)
	{
		this.x = FixedPoint.toFixed(x);
		this.y = FixedPoint.toFixed(y);
	}

	/**
	 * Sets each axis to the corresponding value without converting to fixed.
	 */
	public final void set(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	/** Subtracts the specified vector from this vector. */
	public final void subtract(Vector2 vector)
	{
		x -= vector.x;
		y -= vector.y;
	}

	/** Scales this vector by the specified value in fixed point. */
	public final void scale(int value)
	{
		x = FixedPoint.mulFixed(x, value);
		y = FixedPoint.mulFixed(y, value);
	}

	/**
	 * Returns the length of this vector.  This also applies the
	 * Pythagorean theorem, a^2 + b^2 = c^2.
	 */
	public final int length()
	{
		// The squares are summed in fixed point, so a length above about 181.0 overflows the int.
		return FixedPoint.sqrtFixed(FixedPoint.squareFixed(x) + FixedPoint.squareFixed(y));
	}

	/** Normalizes this vector. */
	public final void normalize()
	{
		// Retrieve the length of this vector.
		int length = length();
		
		// A zero-length vector stays zero instead of dividing by zero. Otherwise (3.0, 4.0)
		// becomes about (0.6, 0.8).
		if (length != 0)
		{
			// Divide each of the vector numbers by the length.
			x = FixedPoint.divFixed(x, length);
			y = FixedPoint.divFixed(y, length);
		}
		else x = y = 0;
	}
}

/*
 * Checks the 16.16 fixed point helpers and Vector2 against known values: square root, multiply,
 * divide, vector length and normalizing, where a zero vector must stay zero.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** The fixed point maths the tank physics rests on. */
public class FixedPointTest
{
	@Test
	public void squareRootMultiplyAndDivide()
	{
		assertEquals(FixedPoint.toFixed(2), FixedPoint.sqrtFixed(FixedPoint.toFixed(4)));
		// In 16.16 form 147456 is 2.25 and 98304 is 1.5.
		assertEquals(98304, FixedPoint.sqrtFixed(147456)); // sqrt(2.25) = 1.5
		assertEquals(FixedPoint.toFixed(3), FixedPoint.mulFixed(98304, FixedPoint.toFixed(2)));
		assertEquals(98304, FixedPoint.divFixed(FixedPoint.toFixed(3), FixedPoint.toFixed(2)));
	}

	@Test
	public void vectorLengthAndNormalize()
	{
		Vector2 v = new Vector2(FixedPoint.toFixed(3), FixedPoint.toFixed(4));
		assertEquals(FixedPoint.toFixed(5), v.length());
		v.normalize();
		// The delta of 2 allows for rounding 0.6 x 65536 = 39321.6.
		assertEquals(39322, v.x, 2); // 0.6
		assertEquals(52429, v.y, 2); // 0.8
		Vector2 zero = new Vector2();
		zero.normalize();
		assertEquals(0, zero.x);
		assertEquals(0, zero.y);
	}
}

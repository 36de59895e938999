/**
 * This class represents a utility class that provides several methods
 * for working with fixed point integer math.
 * Only static methods are included in this class, so this should
 * never be instantiated.
 */
public final class FixedPoint
{
	/** Converts the given value to a fixed point value. */
	public final static int toFixed(int value)
	{
		// Values carry 16 fractional bits, so 3 becomes 196608. Whole numbers above 32767 overflow
		// the int.
		return value * 65536;
	}
	
	/** Converts from a fixed point integer to an int. */
	public final static int fromFixed(int value)
	{
		return value / 65536;
	}
	
	/** Multiplies two fixed point values together. */
	public final static int mulFixed(int a, int b)
	{
		// The product goes through long so that its 32 fractional bits fit before scaling back.
		// For example, 2.0 * 1.5 is 131072 * 98304 / 65536 = 196608, which is 3.0.
		return (int)((long)a * b / 65536);
	}
	
	/** Divides one fixed point value by another. */
	public final static int divFixed(int a, int b)
	{
		// Pre-scaling the dividend in long keeps the quotient in 16.16. A zero divisor throws
		// ArithmeticException.
		return (int)((long)a * 65536 / b);
	}
	
	/** Returns the square of a fixed point value. */
	public final static int squareFixed(int x)
	{
		// Multiple the value times itself.
		return mulFixed(x, x);
	}
	
	/** Returns the square root of a fixed point value. */
	public final static int sqrtFixed(int a)
	{
		// Retrieve the number.
		long n = (long)a << 16;

		// Make a fix 1 value.
		long c = 65536;
	    
		// Shift up to the starting bit (2^44).
		c <<= 28;
		
		// Declare variables.
	    long x, r = 0;

	    // This is a bitwise integer square root. Shifting the input up by 16 makes the result land
	    // in 16.16. For example, 4.0 (262144) gives 2^34 here, whose root 131072 is 2.0.
	    do
	    {
	    	// x = r + b.
	        x = r + c;
	        
	        // r = r >> 1.
	        r >>= 1;
	        
	        if (x <= n)
	        {
	            n -= x;
	            r += c;      
	        }
	        
	        // b = b >> 2.
	        c >>= 2;
	    } while (c != 0);
		
	    // Return the fixed point value now cast back to int.
	    return (int)r;
	}
}

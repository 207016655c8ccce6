package unnamed;

/**
 * The game's random numbers: a 48-bit linear congruential generator (the
 * constants of java.util.Random), so a given seed always gives the same run.
 */
public final class RandomSource
{
	/**
	 * Generator state; callers set it directly to reseed
	 */
	public static long seed;

	/**
	 * Next 32 random bits
	 */
	public static int next()
	{
		// Only the low 48 bits are kept, so a seed gives the same sequence on any device.
		seed = (seed * 0x5DEECE66DL + 0xBL) & 0xFFFFFFFFFFFFL;
		// The top 32 of the 48 bits.
		return (int) (seed >>> 16);
	}

	/**
	 * A random value from 0 to bound - 1
	 */
	public static int nextBounded(int bound)
	{
		// The shift clears the sign bit so the remainder is never negative; bound must be
		// positive, since 0 throws ArithmeticException.
		return (next() >>> 1) % bound;
	}
}

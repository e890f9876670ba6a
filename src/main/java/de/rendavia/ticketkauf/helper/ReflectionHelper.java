package de.rendavia.ticketkauf.helper;

import de.rendavia.mticket.common.LogCat;

/**
 * This class provides various static methods to investigate the caller of
 * the currently executed method for debugging purposes.
 * 
 */
public class ReflectionHelper
{

	/**
	 * Tag for logging output
	 */
	public static final String TAG = "ReflectionHelper";

	/**
	 * Number of stack frames skipped to reach the caller
	 */
	public static final int DEFAULT_DEPTH = 5;

	/**
	 * Returns the stack trace for the current stack
	 * 
	 * @return the stack trace for the current stack
	 */
	public static StackTraceElement[] getStackTrace()
	{
		// Throwing and catching captures the current stack. Frame 0 is this method itself.
		try
		{
			throw new Exception();
		}
		catch (Exception x)
		{
			return x.getStackTrace();
		}
	}

	/**
	 * Returns the printable stacktrace for the current stack
	 * 
	 * @return the printable stacktrace for the current stack
	 */
	public static String getStackTraceString()
	{
		// Uses Thread's stack rather than getStackTrace(), so the leading frames differ from those
		// the calling-element methods count with.
		final StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();

		StringBuilder sb = new StringBuilder(500);
		for (StackTraceElement element : stacktrace)
		{
			sb.append("        at ").append(element.toString()).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Returns the calling {@link StackTraceElement} on the stack trace of the
	 * currently executed method
	 * 
	 * @return The calling {@link StackTraceElement} on the stack trace of the
	 *         currently executed method
	 */
	public static StackTraceElement getCallingElement()
	{
		// Enters one frame earlier than the named getters: index 5 is reached via getStackTrace,
		// getCallingElement(int), this method, the current method, and its caller, so this returns
		// the caller's caller.
		return getCallingElement(0);
	}

	/**
	 * Returns the calling {@link StackTraceElement} at the specified depth on
	 * the stack trace of the currently executed method
	 * 
	 * @param depth
	 *            The depth on the stack trace
	 * @return the calling {@link StackTraceElement} at the specified depth on
	 *         the stack trace of the currently executed method
	 */
	public static StackTraceElement getCallingElement(final int depth)
	{
		// skip the frames of this helper's own methods
		return getStackTrace()[depth + DEFAULT_DEPTH];
	}

	/**
	 * Returns the method name of the calling method
	 * 
	 * @return the method name of the calling method
	 */
	public static String getCallingMethodName()
	{
		return getCallingMethodName(0);
	}

	/**
	 * Returns the method name of the calling method
	 * 
	 * @param depth
	 *            The depth on the stack trace
	 * @return the method name of the calling method at the specified depth on
	 *         the stack trace
	 */
	public static String getCallingMethodName(final int depth)
	{
		// With depth 0 via getCallingMethodName(), frames 0–3 are getStackTrace,
		// getCallingElement(int), this method and the no-arg overload. Frame 5 is then the caller
		// of the method that called it. Calling this overload directly shifts the result one frame
		// further out. A depth beyond the stack length, or below −5, throws
		// ArrayIndexOutOfBoundsException.
		return getCallingElement(depth).getMethodName();
	}

	/**
	 * Returns the line number of the calling method
	 * 
	 * @return the line number of the calling method
	 */
	public static int getCallingLineNumber()
	{
		return getCallingLineNumber(0);
	}

	/**
	 * Returns the line number of the calling method at the specified depth on
	 * the stack trace
	 * 
	 * @param depth The depth on the stack trace
	 * @return the line number of the calling method at the specified depth on
	 *         the stack trace
	 */
	public static int getCallingLineNumber(final int depth)
	{
		return getCallingElement(depth).getLineNumber();
	}

	/**
	 * Returns the class name of the calling method
	 * 
	 * @return the class name of the calling method
	 */
	public static String getCallingClassName()
	{
		return getCallingClassName(0);
	}

	/**
	 * Returns the class name of the calling method at the specified depth on
	 * the stack trace
	 * 
	 * @param depth The depth on the stack trace
	 * @return the class name of the calling method at the specified depth on
	 *         the stack trace
	 */
	public static String getCallingClassName(final int depth)
	{
		return getCallingElement(depth).getClassName();
	}

	/**
	 * Returns the file name of the calling method
	 * 
	 * @return the file name of the calling method
	 */
	public static String getCallingFilename()
	{
		return getCallingFilename(0);
	}

	/**
	 * Returns the file name of the calling method at the specified depth on the
	 * stack trace
	 * 
	 * @param depth	The depth on the stack trace
	 * @return the file name of the calling method at the specified depth on the
	 *         stack trace
	 */
	public static String getCallingFilename(final int depth)
	{
		return getCallingElement(depth).getFileName();
	}

	/**
	 * Returns the class of the calling method
	 * 
	 * @return the class of the calling method
	 */
	public static Class<?> getCallingClass()
	{
		return getCallingClass(0);
	}

	/**
	 * Returns the class of the calling method at the specified depth on the
	 * stack trace
	 * 
	 * @param depth The depth on the stack trace
	 * @return the class of the calling method at the specified depth on the
	 *         stack trace
	 */
	public static Class<?> getCallingClass(final int depth)
	{
		try
		{
			// Class.forName resolves through this class's loader and initialises the class.
			// Returns null when the name cannot be loaded.
			return Class.forName(getCallingElement(depth).getClassName());
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}

	/**
	 * Logs the stack trace
	 * 
	 * @param tag
	 *            The tag for the logging output
	 */
	public static void logStackTrace(final String tag)
	{

		final StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
		for (StackTraceElement element : stacktrace)
		{
			// Logs one error-level line per frame, so a deep stack produces many log entries.
			LogCat.e(tag, ("        at " + element.toString()));
		}
	}
}

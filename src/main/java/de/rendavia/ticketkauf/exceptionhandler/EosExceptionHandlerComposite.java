/*
 * Passes one uncaught exception to every added handler, in the order added, and then to the
 * default handler that was in place when the composite was constructed.
 */
package de.rendavia.ticketkauf.exceptionhandler;

import java.util.ArrayList;
import java.util.List;

public class EosExceptionHandlerComposite implements Thread.UncaughtExceptionHandler {

	protected Thread.UncaughtExceptionHandler defaultUEH;
	protected List<Thread.UncaughtExceptionHandler> exceptionHandlers = new ArrayList<Thread.UncaughtExceptionHandler>();

	public EosExceptionHandlerComposite() {
		// Captured here, so construct this before installing it as default.
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

	public void addExceptionListener(Thread.UncaughtExceptionHandler listener)
	{
		exceptionHandlers.add(listener);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		for(Thread.UncaughtExceptionHandler handler : exceptionHandlers){
			handler.uncaughtException(thread, ex);
		}
		defaultUEH.uncaughtException(thread, ex);
	}
}

/*
 * A singleton that becomes the process-wide default handler once init runs. For each uncaught
 * exception, it writes the thread name, the time and the stack trace to crash-<millis>.log in the
 * files folder. It then passes the exception to the handler it replaced, so the usual crash
 * behaviour still follows.
 */
package com.ixlano.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes each uncaught exception to a crash log under the app's files folder, then hands it to
 * the handler that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler instance = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own predecessor.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		long time = System.currentTimeMillis();
		File log = new File(mContext.getFilesDir(), "crash-" + time + ".log");
		// Try-with-resources closes the writer even if writing fails; an IOException is only
		// printed, so the earlier handler is still reached.
		try (PrintWriter writer = new PrintWriter(new FileWriter(log))) {
			writer.println("thread: " + thread.getName());
			writer.println("time: " + new Date(time));
			ex.printStackTrace(writer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}

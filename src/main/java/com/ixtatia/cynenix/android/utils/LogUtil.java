package com.ixtatia.cynenix.android.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixtatia.cynenix.android.R;
import com.google.common.net.MediaType;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for Logging which can be enabled at runtime.
 * <p/>
 * Logging can be configured to output to both the standard Logging Facility (adb logcat) and to
 * a log file.
 */
public final class LogUtil {

    /**
     * Log Level
     */
    public enum Level {
        /**
         * Declaration order is severity order: the filters compare ordinal(), so Verbose must stay
         * first and Error last.
         */
        Verbose("V"),
        Debug("D"),
        Information("I"),
        Warning("W"),
        Error("E");

        /**
         * One-letter code that buildLogMessage writes into each file line.
         */
        private final String toString;

        Level(String toString) {
            this.toString = toString;
        }

        @Override
        public String toString() {
            return this.toString;
        }
    }

    /**
     * Checked by every log call; only startLogging sets it and only close clears it.
     */
    private static boolean enabled;

    /* Application reference needed to find access to internal storage */
    private static Application application;

    /**
     * Names both the log thread and the log file, so it must be set before createLooper and before
     * any file write.
     */
    private static String packageName = "default";

    /* Time format for logs */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss.SSS] ", java.util.Locale.US);

    /**
     * Pattern for Java camel case class names.
     */
    private static final Pattern CLASS_NAME_PATTERN = Pattern.compile("([A-Z]*|(^[a-z]))[_\\da-z\\$]*");


    /**
     * logHandler posts to the background log thread; handler runs the auto-stop on the thread that
     * called startLogging.
     */
    private static Handler logHandler;
    private static Handler handler;
    private static HandlerThread logThread;
    private static Level savingLevel = Level.Verbose;
    private static Level echoLevel = Level.Verbose;

    /**
     * Posted with a delay by startScheduledStop and removed again in close, so a manual close
     * cancels the pending auto-stop.
     */
    private static Runnable endLogging = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    /**
     * Begin logging. Log messages will be saved to a file and sent to logcat. <br/>
     * The application object is needed to access the internal storage
     * and logging will not work without it.
     *
     * @param app        the application object needed to access internal storage area
     * @param autostopMin auto-stop logging after this many minutes.
     */
    public static synchronized void startLogging(Application app, int autostopMin) {
        // A second start while logging is ignored, including its new autostop value.
        if (enabled) {
            return;
        }

        application = app;
        enabled = true;
        // Must come before createLooper, which names the thread after the package.
        packageName = app.getPackageName();

        createLooper();
        // append=false, so every start truncates the log file and its first line is the app info.
        printVersionInfo(app, false);

        startScheduledStop(autostopMin);
        sendStatusBroadcast();
    }

    private static void startScheduledStop(int autostopMin) {
        if (handler == null) {
            // new Handler() binds to the calling thread's Looper, so startLogging must run on a
            // thread that has one, such as the main thread.
            handler = new Handler();
        }
        // For example, 30 minutes gives 1,800,000 ms.
        long millis = TimeUnit.MINUTES.toMillis(autostopMin);
        handler.postDelayed(endLogging, millis);
    }

    /**
     * Stops logging and close file streams.
     */
    public static synchronized void close() {
        if (!enabled) {
            return;
        }

        // Cleared first; logMessage holds the same class lock and drops anything posted after
        // this.
        enabled = false;
        if (handler != null) {
            handler.removeCallbacks(endLogging);
        }
        // Looper.quit discards queued messages, so lines posted but not yet written are not saved.
        logHandler.getLooper().quit();
        logThread.quit();
        sendStatusBroadcast();
    }

    private static void createLooper() {
        logThread = new HandlerThread(packageName);
        logThread.start();
        Looper threadLooper = logThread.getLooper();
        logHandler = new Handler(threadLooper);
    }


    private static void printVersionInfo(Context ctx, boolean append) {
        String versionInfo;
        PackageManager packageManager = ctx.getPackageManager();

        try {
            final PackageInfo pInfo = packageManager.getPackageInfo(packageName, 0);
            final int stringId = pInfo.applicationInfo.labelRes;

            // A labelRes of 0 means the label is not a string resource.
            String appName = stringId != 0 ? ctx.getString(stringId) : "[unknown]";
            String versionName = pInfo.versionName;
            int version = pInfo.versionCode;
            versionInfo = appName + " v" + versionName + " #" + version;
        } catch (PackageManager.NameNotFoundException ex) {
            logException(ex);
            versionInfo = "[No application info]";
        }

        i("APP_INFO", versionInfo, append);
    }

    /**
     * Log message with debug level.
     *
     * @param tag     to categorize log message
     * @param message the message to log.
     */
    public static void d(String tag, String message) {
        logMessage(tag, message, Level.Debug, true);
    }

    /**
     * Log message with error level.
     *
     * @param tag     to categorize log message
     * @param message the message to log.
     */
    public static void e(String tag, String message) {
        logMessage(tag, message, Level.Error, true);
    }

    /**
     * Log message with information level.
     *
     * @param tag     to categorize log message
     * @param message the message to log.
     */
    public static void i(String tag, String message) {
        logMessage(tag, message, Level.Information, true);
    }

    /**
     * Log message with information level.
     *
     * @param tag     to categorize log message
     * @param message the message to log.
     * @param append  append to the log file; false starts a new log file
     */
    public static void i(String tag, String message, boolean append) {
        logMessage(tag, message, Level.Information, append);
    }


    /**
     * Logs an Exception with error log level
     *
     * @param tag   to categorize log message
     * @param where where the exception occurred
     * @param e     the exception to log
     */
    public static void e(String tag, String where, Throwable e) {
        // For example: "Exception in onCreate: java.io.IOException | disk full".
        String message = "Exception in " + where + ": ";
        message += e.getClass().getName();
        message += " | " + e.getMessage();

        e(tag, message);
    }


    /**
     * Log message with debug level.
     *
     * @param message the message to log.
     */
    public static void d(String message) {
        // getCallerClassName uses a fixed stack depth that expects exactly one LogUtil method
        // between it and the caller. Wrapping this call in another helper reports the wrong class.
        d(getCallerClassName(), message);
    }

    /**
     * Log message with error level.
     *
     * @param message the message to log.
     */
    public static void e(String message) {
        e(getCallerClassName(), message);
    }

    /**
     * Logs an Exception to the Logfile with error log level
     *
     * @param e the exception to log
     */
    public static void logException(Throwable e) {
        // Returns early so no stack trace is built while logging is off.
        if (!enabled) {
            return;
        }

        String className = getCallerClassName();

        if (e != null) {
            e(className, Log.getStackTraceString(e));
        } else {
            // A null exception is still logged, as a synthetic "Unknown exception" with an empty
            // location.
            e(className, ""
                    , new Exception("Unknown exception"));
        }
    }


    /**
     * Log message with a log level.
     *
     * @param message     the message to log.
     * @param loggingType message type to be logged
     */
    private static synchronized void logMessage(String tag, String message, Level loggingType, final boolean append) {
        // Null messages are dropped. Calls made before startLogging or after close are not queued.
        if (!enabled || message == null) {
            return;
        }
        // Logcat output and file I/O run on the log thread. The thresholds are read when the task
        // runs, not when it is posted.
        logHandler.post(() -> {

            if (loggingType.ordinal() >= echoLevel.ordinal()) {
                echoMessage(tag, message, loggingType);
            }

            if (loggingType.ordinal() >= savingLevel.ordinal()) {
                logToFile(tag, message, loggingType, append);
            }
        });
    }

    /**
     * Sends message to logcat.
     *
     * @param tag         tag to be added to log message
     * @param message     message to be logged
     * @param loggingType defines severity or log message type
     */
    private static void echoMessage(String tag, String message, Level loggingType) {
        switch (loggingType) {
            case Error:
                Log.e(tag, message);
                break;
            case Warning:
                Log.w(tag, message);
                break;
            case Debug:
                Log.d(tag, message);
                break;
            case Information:
                Log.i(tag, message);
                break;
            case Verbose:
                Log.v(tag, message);
                break;
        }
    }

    /**
     * Writes message to log file.
     *
     * @param tag         tag to be added to log message
     * @param message     message to be logged
     * @param loggingType defines severity or log message type
     */
    private static synchronized void logToFile(String tag, String message, Level loggingType, Boolean append) {
        // The file is opened and closed for each message, so no handle stays open when the looper
        // quits.
        Writer logWriter = getLogWriter(append);

        if (logWriter != null) {
            try {
                String msg = buildLogMessage(tag, message, loggingType);
                logWriter.write(msg);
            } catch (IOException ioException) {
                //ignore
            } finally {
                // Closing flushes the write; write and close failures only lose this one line.
                closeSafely(logWriter);
            }
        }
    }

    /**
     * Closes Closeable-objects such as OutputStreams and doesn't throw any exception if
     * something fails
     *
     * @param c Closable Object
     */
    private static void closeSafely(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Builds the logwriter with the specified message.
     *
     * @param tag         tag to be added to log message
     * @param message     message to be logged
     * @param loggingType defines severity or log message type
     * @return the built message
     */
    private static String buildLogMessage(String tag, String message, Level loggingType) {
        // '|' separates the fields of a line, so it is replaced in the tag. The message is written
        // unchanged.
        String cleanedTag = (tag != null) ? tag.replace('|', '/') : "";

        String time;
        synchronized (TIME_FORMAT) {
            time = TIME_FORMAT.format(new Date());
        }

        StringBuilder logMessageBuilder = new StringBuilder();
        // Line layout: time, level code, tag, message, joined by " | ", for example "... D |
        // MAIN_ACTIVITY | started", ending in CRLF.
        logMessageBuilder.append(time);
        logMessageBuilder.append(loggingType.toString());
        logMessageBuilder.append(" | ");
        logMessageBuilder.append(cleanedTag);
        logMessageBuilder.append(" | ");
        logMessageBuilder.append(message);
        logMessageBuilder.append("\r\n");

        return logMessageBuilder.toString();
    }

    /**
     * Creates the stream writer.
     *
     * @param append append to the existing log file; false starts a new log file
     */
    private static Writer getLogWriter(final boolean append) {
        // Logs live in the cache directory, which the system may clear when storage is low.
        File filesDir = application.getCacheDir();
        prepareLogsFolder(filesDir);

        // Resolves to cacheDir/debug_logs/<package>.txt; getLogFile must build the same path.
        File logFile = new File(filesDir, getLogFilename());
        try {
            return new FileWriter(logFile, append);
        } catch (IOException ex) {
            // A null writer makes logToFile skip this message.
            return null;
        }
    }

    /**
     * Creates new folder for log files.
     *
     * @param filesDir data directory of app
     */
    private static void prepareLogsFolder(File filesDir) {
        File logsDir = new File(filesDir, "debug_logs");

        if (!logsDir.exists()) {
            boolean couldReateDir = logsDir.mkdir();
            if (!couldReateDir) {
                throw new RuntimeException("could not create directory");
            }

        }
    }

    /**
     * Creates file name
     *
     * @return created file name
     */
    private static String getLogFilename() {
        return "debug_logs" + File.separatorChar + packageName + ".txt";
    }


    /**
     * Returns the current log files.
     *
     * @return a File object which serves as a log file
     */
    public static File getLogFile() {
        // Requires startLogging to have run at least once, because application is only set there.
        File filesDir = application.getCacheDir();
        File logFile = new File(filesDir, getLogFilename());

        return logFile;
    }

    /**
     * Splits a class name at capital letters and joins the parts upper-cased with "_". For
     * example, "LogUtil" becomes "LOG_UTIL" and "[unknown]" becomes "UNKNOWN". A run of capitals
     * stays one token: "HTTPClient" becomes "HTTPCLIENT".
     */
    private static String tokenizeClassName(String fullClassName) {
        String tokenizedClassName = fullClassName;
        List<String> tokens = new ArrayList<String>();
        try {
            Matcher m = CLASS_NAME_PATTERN.matcher(fullClassName);

            while (m.find()) {
                String matchedString = fullClassName.substring(m.start(), m.end());
                // The pattern can match empty strings, and these are skipped.
                if (!TextUtils.isEmpty(matchedString.trim())) {
                    tokens.add(matchedString.toUpperCase(java.util.Locale.US));
                }
            }
            if (!tokens.isEmpty()) {
                tokenizedClassName = TextUtils.join("_", tokens);
            }


        } catch (Exception ex) {
            // ignore
        }

        return tokenizedClassName;
    }

    /**
     * Gets the calling class name.
     *
     * @return name of calling class
     */
    private static String getCallerClassName() {
        String callerClassName = "[unknown]";

        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

            // Index of the caller's frame. It counts the stack-walk frames, this method and one
            // LogUtil entry method.
            int scopeDepth = 4;

            if (stackTraceElements.length > scopeDepth) {
                callerClassName = stackTraceElements[scopeDepth].getClassName();

                // Keeps only the simple name. A name without a dot, or one ending in a dot,
                // becomes "[unknown]".
                int index = callerClassName.lastIndexOf(".");
                if (index >= 0) {
                    index++;
                    if (index < callerClassName.length()) {
                        callerClassName = callerClassName.substring(index);
                    } else {
                        callerClassName = "[unknown]";
                    }
                } else {
                    callerClassName = "[unknown]";
                }
            }
        } catch (Exception ignored) {
            //ignored
        }

        return tokenizeClassName(callerClassName);
    }

    /**
     * If the logger is enabled or disabled.
     *
     * @return a boolean value
     */
    public static boolean isEnabled() {
        return enabled;
    }

    public static void send() {
        Intent emailIntent1 = new Intent(Intent.ACTION_SEND);
        // The whole log goes as plain-text EXTRA_TEXT; it is null if the file could not be read.
        emailIntent1.setType(MediaType.PLAIN_TEXT_UTF_8.toString());
        File logFile = getLogFile();
        String logContent = readFile(logFile);
        emailIntent1.putExtra(Intent.EXTRA_TEXT, logContent);

        Intent chooser = Intent.createChooser(emailIntent1, application.getString(R.string.menu_send_debug_logs));
        // Required because the chooser is started from the application context rather than an
        // Activity.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(chooser);
    }

    private static void sendStatusBroadcast() {
        // Local broadcast: only receivers in this process see the ENABLED state.
        Intent statusIntent = new Intent("com.ixtatia.cynenix.android.LOG_STATUS");
        statusIntent.putExtra("ENABLED", enabled);

        LocalBroadcastManager.getInstance(application).sendBroadcast(statusIntent);
    }

    private static String readFile(File file) {
        String data;
        Scanner scn = null;
        try {
            // The capacity hint is the file size in bytes, cast to int.
            StringBuilder fileContents = new StringBuilder((int) file.length());
            scn = new Scanner(file);
            String lineSeparator = System.getProperty("line.separator");

            while (scn.hasNextLine()) {
                // Scanner strips the CRLF written by buildLogMessage, so lines are re-joined with
                // the platform separator.
                fileContents.append(scn.nextLine()).append(lineSeparator);
            }
            data = fileContents.toString();
        } catch (IOException e) {
            Log.e("LogUtil", "Error", e); // the logs are sent anyway
            data = null;
        } finally {
            if (scn != null) {
                scn.close();
            }
        }

        return data;
    }

}

package com.quadarix.mapssdk;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

/**
 * Logging and assertions go out only while developer mode is on, filtered by _logLevel.
 */
@Keep
public class dbglog
{
    /**
     * The level values are Android's Log priorities, so a message is logged when its priority is
     * at least _logLevel.
     */
    private static int _logLevel  = dbglog.VERBOSE;
    private static long _timeStamp;


    private static boolean DEBUGMODE = false;

    public static String GENERAL_TAG = "MI_SDK_";
    public static String DEFAULT_GENERAL_TAG = GENERAL_TAG;

    public static final boolean ENABLE_ASSERTIONS = true;

    //Loglevels(same as android log levels so we can use it as is in the log calls and to avoid confusion sincewith the android logcat)
    public static final int VERBOSE       = android.util.Log.VERBOSE;//2
    public static final int DEBUG         = android.util.Log.DEBUG;  //3
    public static final int INFO		  = android.util.Log.INFO;	 //4
    public static final int WARN          = android.util.Log.WARN;	 //5
    public static final int ERROR         = android.util.Log.ERROR;  //6
    public static final int ASSERT        = android.util.Log.ASSERT;//7

    /**
     * Enable developer mode. This method is used when developing the SDK. It is used to turn on SDK logging and assertions. Do not turn on Developer Mode in production code.
     * <p>
     * <p>
     * Note: This feature is node intended for production deployments of your application.
     *
     * @param devModeOn true to turn developer mode on, false otherwise.
     */
    public static void enableDeveloperMode( boolean devModeOn )
    {
        DEBUGMODE = devModeOn;
        // Resets any custom prefix to the default.
        GENERAL_TAG = DEFAULT_GENERAL_TAG;
    }

    public static void enableDeveloperMode( boolean devModeOn, String customTagPrefix ) {
        DEBUGMODE = devModeOn;
        // A null or empty prefix falls back to the default.
        GENERAL_TAG = TextUtils.isEmpty(customTagPrefix) ? DEFAULT_GENERAL_TAG : customTagPrefix;
    }

    /**
     * Returns true if developer mode is on, false otherwise
     *
     * @return true if developer mode is on, false otherwise.
     */

    public static boolean isDeveloperMode() {
        return iIsDebugMode();
    }

    //------------------------------------------------------------------------------------------------------------------
    @Deprecated
    public static void useDebug(boolean on)
    {
        DEBUGMODE = on;
    }

    private static boolean iIsDebugMode()
    {
        return DEBUGMODE;
    }

    /**
     * Returns true if developer mode is on, false otherwise
     *
     * @return true if developer mode is on, false otherwise.
     */
    @Deprecated
    public static boolean isDebugMode()
    {
        return iIsDebugMode();
    }

    /**
     * Starts a timer to time methods calls.
     */
    @Deprecated
    public static void startTimer()
    {
        _timeStamp = System.currentTimeMillis();
    }
    /**
     * Stops a timer to time methods calls. Use in conjunction with startTimer.
     */
    @Deprecated
    public static void stopTimer(String msg)
    {
        // After this, _timeStamp holds the elapsed milliseconds, not a start time.
        _timeStamp = System.currentTimeMillis() - _timeStamp;
        if (msg != null)
        {
            // Cuts one line out of the stack trace of a new AssertionError to get the text before
            // msg; the -1 drops the line's final character.
            String trace = Log.getStackTraceString(new AssertionError(msg));
            int caller = trace.indexOf('\n', 0);
            caller     = trace.indexOf('\n', caller + 1);
            trace = trace.substring(caller, trace.indexOf('\n', caller + 1) - 1);
            System.out.println(trace + ": " + msg + " (" + _timeStamp + " ms)");
        }
    }
    //------------------------------------------------------------------------------------------------------------------

    /**
     * Sets the class name used to prefix the logged messages. The default is "MI_SDK_"
     * @param customTagPrefix - The custom tag prefix. Make it unique.
     */
    public static void setCustomTagPrefix(String customTagPrefix )
    {
        // Unlike enableDeveloperMode, this does not check for null or empty.
        GENERAL_TAG = customTagPrefix;
    }

    /**
     * Logs at DEBUG priority.
     */
    public static void Log(String className, String message)
    {
        if( iIsDebugMode() )
        {
            if( _logLevel <= DEBUG )
                Log.d(GENERAL_TAG + className, message);
        }
    }
    //--------------------------------------------
    public static void LogI(String className, String message)
    {
        if( iIsDebugMode() )
        {
            if( _logLevel <= INFO )
                Log.i(GENERAL_TAG + className, message);
        }
    }

    public static void LogW(String className, String message)
    {
        if( iIsDebugMode() )
        {
            if( _logLevel <= WARN )
                Log.w(GENERAL_TAG + className, message);
        }
    }
    public static void LogE(String className, String message)
    {
        if( iIsDebugMode() )
        {
            if( _logLevel <= ERROR )
                Log.e(GENERAL_TAG + className, message);
        }
    }
    //------------------------------------------------------------------
    public static void SetLoglevel(int level)
    {
        _logLevel = level;
    }
    //------------------------------------------------------------------------
    //Assertions throw when developer mode is on and the condition is false
    public static void Assert(boolean value)
    {
        if(iIsDebugMode())
        {
            // The message is just the tag prefix.
            Assert(value, "" + GENERAL_TAG);
        }
    }

    /**
     * Throws the AssertionError only in developer mode; otherwise a false condition is ignored.
     */
    public static void Assert(boolean condition, String message)
    {
        if( iIsDebugMode() )
        {
            if(!condition)
            {
                AssertionError er = new AssertionError(message);

                System.out.println( GENERAL_TAG + "ASSERT FAIL: " + message);
                System.out.println( GENERAL_TAG + Log.getStackTraceString(er));
                throw er;
            }
        }

    }
}

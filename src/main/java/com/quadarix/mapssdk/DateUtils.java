/*
 * Formats epoch seconds as HTTP-style date strings in GMT, and parses date strings in several
 * layouts into Date objects. formatHttpDate creates one Date and one formatter on its first call,
 * keeps them in static fields and reuses them on every later call. parseDate first rewrites a
 * trailing zone into a form the patterns accept, then tries the parsers that the static block
 * builds at class load, in array order, and returns the first result. It returns null when no
 * pattern parses the string.
 */
package com.quadarix.mapssdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class DateUtils
{
    static final String TAG = "d";
    static private final int minParsers = 2;
    /**
     * Tried in array order by parseDate. Each parser is set to GMT, so a string with no zone of
     * its own is read as GMT.
     */
    static private         SimpleDateFormat[] parsers;

    /**
     * Created lazily by the first formatHttpDate call and shared by all later calls.
     */
    static   SimpleDateFormat httpDateFormat;
    static   Date              cachedDate;

    /**
     * The timestamp is in seconds, so it is multiplied by 1000 for Date; 0 gives "Thu, 01 Jan 1970
     * 00:00:00 GMT".
     */
    static String     formatHttpDate(long timestamp)
    {
        if( cachedDate == null )
        {
            cachedDate = new Date(timestamp * 1000L);
        }
        else
        {
            // Reuses the one cached Date instead of allocating a new one per call.
            cachedDate.setTime(1000L * timestamp);
        }

        if( httpDateFormat == null )
        {
            httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
            httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        // The pattern carries no zone, so " GMT" is appended; it matches the digits because the
        // formatter's zone is GMT.
        return httpDateFormat.format(cachedDate.getTime()) + " GMT";
    }

    static Date parseDate(String dateStr)
    {
        int count = 0;
            dateStr = dateStr.trim();
            // A trailing Z becomes GMT, e.g. "2020-01-01T10:00:00Z" becomes
            // "2020-01-01T10:00:00GMT", a zone name the z patterns accept.
            if( dateStr.endsWith("Z") )
            {
                StringBuilder sb = new StringBuilder(dateStr);
                sb.replace(dateStr.length() - 1, dateStr.length(), "GMT");
                dateStr = sb.toString();
            }
            if( dateStr.length() > 10 ) // further testing required if date is longer than 10 characters
            {
                int shortfmtIndex = dateStr.length() - 4;
                int longtzoffIndex = dateStr.length() - 5;
                // pads a single-digit hour offset like '+1:00' to '+01:00'
                String longtzoff = dateStr.substring(longtzoffIndex);
                int hhOffIdx1 = longtzoff.indexOf("+");
                int hhOffIdx2 = longtzoff.indexOf("-");
                int mmOffIdx1 = longtzoff.indexOf(":");
                // Example: "...10:00:00+1:00" has '+' at 0 and ':' at 2 in its last five
                // characters, so within is "+" and the string becomes "...10:00:00+01:00".
                if( ((hhOffIdx1 == 0) || (hhOffIdx2 == 0)) && (mmOffIdx1 == 2) )
                {
                    String within = dateStr.substring(longtzoffIndex, shortfmtIndex);
                    dateStr = dateStr.substring(0, longtzoffIndex) + within + "0" + dateStr.substring(shortfmtIndex);
                }
                // strips the colon from a trailing -hh:mm offset unless it follows "GMT"
                String hhmm = dateStr.substring(dateStr.length() - 6);
                hhOffIdx1 = hhmm.indexOf("-");
                hhOffIdx2 = hhmm.indexOf("+");
                mmOffIdx1 = hhmm.indexOf(":");
                // Example: "...10:00:00+01:00" becomes "...10:00:00+0100", the digit-only offset
                // form read by the Z pattern.
                if( ((hhOffIdx1 == 0) || (hhOffIdx2 == 0)) && (mmOffIdx1 == 3) )
                {
                    String tzid = dateStr.substring(dateStr.length() - 9, dateStr.length() - 6);
                    // "GMT+01:00" is the general time zone form, which the z patterns read with
                    // its colon, so it is kept.
                    if( "GMT".equals(tzid) )
                    {
                        dbglog.Log(TAG, "General time zone with offset, no change");
                    }
                    else
                    {
                        String replacement = hhmm.substring(0, 3) + hhmm.substring(4);
                        dateStr = dateStr.substring(0, dateStr.length() - 6) + replacement;
                    }
                }
            }
            // The first pattern that parses wins, and parse(String) may stop before the end of the
            // string. "yyyy-MM-dd" therefore stays last, since it would also accept the leading
            // date of any longer string.
            while( count < parsers.length )
            {
                try
                {
                    return parsers[count].parse(dateStr);
                }
                catch( NumberFormatException | ParseException | ArrayIndexOutOfBoundsException ex )
                {
                    ++count;
                }
            }


        return null;
    }

    static
    {

        final String formatStrings[] = {
                "EEE, dd MMM yyyy HH:mm:ss z",
                "EEE, dd MMM yyyy HH:mm zzzz",
                "yyyy-MM-dd'T'HH:mm:ssZ",
                "yyyy-MM-dd'T'HH:mm:ss.SSSzzzz",
                "yyyy-MM-dd'T'HH:mm:sszzzz",
                "yyyy-MM-dd'T'HH:mm:ss z",
                "yyyy-MM-dd'T'HH:mm:ssz",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd'T'HHmmss.SSSz",
                "yyyy-MM-dd"
        };
        parsers = new SimpleDateFormat[formatStrings.length];

        // A single GMT TimeZone instance is shared by every parser.
        TimeZone tz = TimeZone.getTimeZone("GMT");
        for( int count = 0; count < parsers.length; ++count )
        {
            parsers[count] = new SimpleDateFormat(formatStrings[count], Locale.US);
            parsers[count].setTimeZone(tz);
        }
    }
}

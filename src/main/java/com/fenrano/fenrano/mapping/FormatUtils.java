/*
 * Formats timestamps, distances and durations as display text. Distances and durations come back
 * as a two-element array: the number text first, then its unit label from string resources.
 */
package com.fenrano.fenrano.mapping;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.fenrano.fenrano.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {


    public static String formatTimestamp(Resources res, long timestampInSeconds) {
        String result = "";

        long now = System.currentTimeMillis()/1000;
        long difference = now - timestampInSeconds;
        Date tsDate = new Date(timestampInSeconds*1000);

        // Days are counted back from now, not by calendar date. Under 24 hours reads as today and
        // 24 to 48 hours as yesterday, so 23:00 yesterday seen at 09:00 today (10 hours earlier)
        // reads as today.
        if (difference < 86400) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            result = res.getString(R.string.time_today)+ " " + sdf.format(tsDate);
        }
        else if (difference < 48*3600) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            result = res.getString(R.string.time_yesterday)+ " " + sdf.format(tsDate);
        }
        else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
            result = sdf.format(tsDate);
        }

        return result;
    }

    public static String[] formatDistance(double distanceInKm, Context context){
        String[] distanceArray = new String[2];
        try {
            // Only values above 100 km get the capped label; exactly 100 falls through to the
            // whole-number branch and gives "100".
            if (distanceInKm>100) {
                distanceArray[0] = ">100";
                distanceArray[1] = context.getString(R.string.distance_type_km_unit);
            }
            else
            if ((distanceInKm<100)&&(distanceInKm<0.9995)) {
                // Below 1 km (short of what rounds up to "1.000"), the three decimal digits are
                // read as meters. For example, 0.25 becomes "0.250", which gives "250".
                String strDistance = String.format(Locale.getDefault(), "%.3f",distanceInKm);
                // The split on '.' yields two parts only where the default locale uses a dot. With
                // a comma separator it yields one part, and the branches below split on ','
                // instead.
                String[] distance = strDistance.split("\\.");
                // Under 0.1 km the fraction has leading zeros, so it is parsed as an integer to
                // drop them: "0.045" gives "045" and then "45".
                if (distanceInKm<0.1) {
                    if (distance.length>1) {
                        distanceArray[0] = String.valueOf(Integer.valueOf(distance[1]));
                        distanceArray[1] = context.getString(R.string.distance_type_metr_unit);
                    } else {
                        String[] distanceStr = String.format(Locale.getDefault(), "%.3f", distanceInKm).split(",");
                        distanceArray[0] = String.valueOf(Integer.valueOf(distanceStr[1]));
                        distanceArray[1] = context.getString(R.string.distance_type_metr_unit);
                    }
                } else {
                    if (distance.length>1) {
                        distanceArray[0] = distance[1];
                        distanceArray[1] = context.getString(R.string.distance_type_metr_unit);
                    } else {
                        String[] distanceStr = String.format(Locale.getDefault(), "%.3f",distanceInKm).split(",");
                        distanceArray[0] = distanceStr[1];
                        distanceArray[1] = context.getString(R.string.distance_type_metr_unit);
                    }
                }
            }
            else
            if (distanceInKm<5) {
                // From 0.9995 up to 5 km at most one decimal is kept, so 2.46 gives "2.5" and 3.0
                // gives "3".
                DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");
                distanceArray[0] = oneDecimalFormat.format(distanceInKm);
                distanceArray[1] = context.getString(R.string.distance_type_km_unit);
            }
            else {
                // DecimalFormat rounds half-even by default, so 12.5 gives "12" and 13.5 gives
                // "14".
                DecimalFormat wholeFormat = new DecimalFormat("#");
                distanceArray[0] = wholeFormat.format(distanceInKm);
                distanceArray[1] = context.getString(R.string.distance_type_km_unit);
            }
        } catch (Exception e) {
            Log.d("convert",e.toString());
        }
        return distanceArray;
    }

    public static String[] formatDuration(long durationInMinutes, Context context){
        String[] durationArray = new String[2];
        // An hour or more is shown in whole hours with the remaining minutes dropped, so 135
        // minutes gives "2".
        if (durationInMinutes>=60) {
            String hour = String.valueOf(durationInMinutes / 60);
            durationArray[0] = hour;
            durationArray[1] = context.getString(R.string.time_type_unit_hours);
        }
        else {
            String minutes = String.valueOf(durationInMinutes);
            durationArray[0] = minutes;
            durationArray[1] = context.getString(R.string.time_type_unit_minutes);
        }
        return durationArray;
    }

}

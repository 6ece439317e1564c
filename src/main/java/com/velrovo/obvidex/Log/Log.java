/*
 * Sends every message to the Android error log under one fixed tag.
 */
package com.velrovo.obvidex.Log;

public class Log {

    public static void e(String text){
        android.util.Log.e("obvidex",text);
    }
}

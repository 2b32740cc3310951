/*
 * String helpers that split around the first occurrence of a separator; when the separator is
 * absent, they return the whole input.
 */
package com.cisco.thirdwave.conductor.clientSDK;

public class CdtUtility {

    public static String getLeftString(String arg,String subStr) {
        int pos = arg.indexOf(subStr);
        if(pos>-1)
        {
            return arg.substring(0,pos);
        }
        else
        {
            return arg;
        }
    }

    public static String getRightString(String arg,String subStr) {
        int pos = arg.indexOf(subStr);
        if(pos>-1)
        {
            // For example, getRightString("user@host/res", "/") gives "res", and getLeftString
            // gives "user@host".
            return arg.substring(pos+subStr.length());
        }
        else
        {
            return arg;
        }
    }
}

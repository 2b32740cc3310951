// Stands in for the forked Axis engine's Messages, with the keys the CSDP builder uses.
package org.apache.axis.utils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class Messages {
    /**
     * Only the four keys the builder uses are known here; Axis loads its full message resource
     * bundle.
     */
    private static final Map<String, String> messages = new HashMap<String, String>();
    static {
        messages.put("badTag00", "Bad remoteservice tag:  {0}");
        messages.put("only1Error00", "Only one error element allowed");
        messages.put("only1Body00", "Only one metadata body allowed");
        messages.put("noCustomElems00", "No custom elements allowed before the metadata body");
    }

    public static String getMessage(String key) {
        return getMessage(key, null);
    }

    public static String getMessage(String key, String arg0) {
        String text = messages.get(key);
        return text == null ? key : MessageFormat.format(text, arg0);
    }
}

/*
 * Holds the bulb's service and characteristic UUID strings and maps them to readable labels, and
 * lookup returns that label or the caller's default.
 */
package com.dradador.somorio.rainbow7.ble;

import java.util.HashMap;

public class Rainbow7GattAttributes {
    private static HashMap<String, String> attributes = new HashMap();
    public static String BULB_WRITE_SERVICE = "00001802-0000-1000-8000-00805f9b34fb";
    public static String BULB_READ_SERVICE = "00001803-0000-1000-8000-00805f9b34fb";
    public static String BULB_NOTIFY_SERVICE = "00001804-0000-1000-8000-00805f9b34fb";
    public static String BULB_WRITE_PROPERTY ="00002a06-0000-1000-8000-00805f9b34fb";
    public static String BULB_READ_PROPERTY ="00002a06-0000-1000-8000-00805f9b34fb";
    public static String BULB_NOTIFY_PROPERTY = "00002a07-0000-1000-8000-00805f9b34fb";

    static {
        // Services.
        attributes.put(BULB_WRITE_SERVICE, "Bulb Write Service");
        attributes.put(BULB_READ_SERVICE, "Bulb Read Service");
        attributes.put(BULB_NOTIFY_SERVICE, "Bulb Notify Service");
        // Characteristics.
        attributes.put(BULB_WRITE_PROPERTY, "Bulb Write Property");
        // BULB_READ_PROPERTY equals BULB_WRITE_PROPERTY, so this put replaces the earlier label
        // for that UUID.
        attributes.put(BULB_READ_PROPERTY, "Blub Infomation Chars");
    }

    public static String lookup(String uuid, String defaultName) {
        // The HashMap keys are the lowercase strings above and matching is exact, so an uppercase
        // UUID string, or the notify characteristic, gets defaultName.
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}

/*
 * Stores bulbs and groups as Gson JSON strings in two private SharedPreferences files, with single
 * bulbs keyed by their device string and groups keyed by UUID. Every read and write builds its
 * Gson through createInstanceGson, and the loaders tag each object with the table it came from.
 * Group writes push group state into member bulbs through UtilBulb.BULBcopy, while adding a bulb
 * can refresh its group from that bulb. Writes use commit(), so they finish before returning and
 * report success as a boolean.
 */
package com.dradador.somorio.rainbow7.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dradador.service.data.GDAOService;
import com.dradador.somorio.rainbow7.util.LOG;
import com.dradador.somorio.rainbow7.util.UtilBulb;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class BulbDataBase {
    /**
     * prefsName selects the SharedPreferences file that each table lives in.
     */
    public enum TABLE {
        BULB("bulbitem", "item"), GROUP("bulbgroup", "item");

        public final String prefsName;
        public final String name;

        TABLE(String prefsName, String name) {
            this.prefsName = prefsName;
            this.name = name;

        }
    }

    /**
     * A missing key yields an empty string, which Gson turns into null, and parse errors are
     * swallowed, so callers get null for both absent and unreadable entries.
     */
    public static SingleBulb getBulbSingleItem(Context context, String device) {
        SharedPreferences pref = context.getSharedPreferences(TABLE.BULB.prefsName, Context.MODE_PRIVATE);
        SingleBulb bulb = null;
        try {
            String json = pref.getString(device, "");
            Gson gson = BulbDataBase.createInstanceGson();
            bulb = gson.fromJson(json, SingleBulb.class);
        } catch (Exception e) {

        }
        return bulb;
    }

    /**
     * Overwrites the entry under the bulb's device string without setting its type, and a null
     * item throws inside the try and returns false.
     */
    public static boolean updateBulbItem(Context context, SingleBulb item) {
        boolean res = false;
        SharedPreferences pref = context.getSharedPreferences(TABLE.BULB.prefsName, Context.MODE_PRIVATE);
        try {
            Gson gson = createInstanceGson();
            String data = gson.toJson(item);
            res = pref.edit().putString(item.getmDevice(), data).commit();

        } catch (Exception e) {

        }
        return res;
    }

    /**
     * Reads from whichever table is passed, and returns null for a missing or unreadable UUID just
     * as getBulbSingleItem does.
     */
    public static BulbRainbowGroup getBulbGroup(Context context, TABLE tab, String uuid) {
        SharedPreferences pref = context.getSharedPreferences(tab.prefsName, Context.MODE_PRIVATE);
        BulbRainbowGroup group = null;
        try {
            String json = pref.getString(uuid, "");
            Gson gson = BulbDataBase.createInstanceGson();
            group = gson.fromJson(json, BulbRainbowGroup.class);
        } catch (Exception e) {

        }
        return group;
    }

    /**
     * 新たに BULBを追加する場合
     */
    public static boolean addBulbItem(Context context, SingleBulb item) {
        boolean res = false;
        // Any null argument or null device string skips the write and returns false.
        if (context != null && item != null && item.getmDevice() != null) {
            SharedPreferences pref = context.getSharedPreferences(TABLE.BULB.prefsName, Context.MODE_PRIVATE);
            // The type is set before serialising so that the stored JSON records the BULB table.
            item.setType(TABLE.BULB);
            Gson gson = BulbDataBase.createInstanceGson();
            String data = gson.toJson(item);
            res = pref.edit().putString(item.getmDevice(), data).commit();
        }
        return res;
    }

    public static boolean addBulbSingleWithGroups(Context context, SingleBulb child, boolean isNewSingle) {
        boolean result = true;
        if (context != null && child != null && child.getmDevice() != null) {
            // The bulb is saved here as a side effect of building the log message, and its result
            // only reaches the log, never the return value.
            LOG.log(BulbDataBase.class, " addBulbSingleWithGroups result " + addBulbItem(context, child));
            if (child.getGroupUUID() != null && StringUtils.isNotEmpty(child.getGroupUUID())) {
                List<SingleBulb> _groups = BulbDataBase.getAllGroups(context);
                for (SingleBulb perentGroup : _groups) {
                    // Group UUIDs match ignoring case, so a child pointing at "g1" finds a group
                    // stored as "G1".
                    if (perentGroup.getUuid().equalsIgnoreCase(child.getGroupUUID())) {
                        List<SingleBulb> registedChilds = UtilBulb.FindBulbsInGroup(context, perentGroup);
                        if (registedChilds.size() > 0) {
                            SingleBulb firstChild = registedChilds.get(0);
                            // The group is refreshed from this bulb only when it is the first
                            // member that FindBulbsInGroup returns, and it is saved only for a new
                            // bulb; otherwise the stored group stays as it was.
                            if (StringUtils.equalsIgnoreCase(firstChild.getUuid(), child.getUuid())) {
                                SingleBulb updatedGroup = UtilBulb.BULBcopy(context, child, perentGroup);
                                if (isNewSingle)
                                    BulbDataBase.addBulbItemGroup(context, updatedGroup);
                            }
                        }
                        // Finding the group returns true whether or not it was updated, a bulb
                        // with no group UUID also returns true, and a group UUID with no match
                        // returns false.
                        return result;
                    }
                } // end for
                // no group with the child's group uuid
                return false;
            }
            // end if
        } else
            result = false;
        return result;
    }

    public static boolean addBulbItemGroup(Context context, BulbItem item) {
        boolean res = false;
        if (context != null && item != null) {
            SharedPreferences pref = context.getSharedPreferences(TABLE.GROUP.prefsName, Context.MODE_PRIVATE);
            item.setType(TABLE.GROUP);
            Gson gson = BulbDataBase.createInstanceGson();
            String data = gson.toJson(item);
            // Groups are keyed by UUID rather than device string and are typed GROUP before
            // serialising.
            res = pref.edit().putString(item.getUuid(), data).commit();
        } else LOG.log(BulbDataBase.class, " Group Add Fail  " + new Gson().toJson(item));

        return res;
    }

    /**
     * 新たに GROUPを追加する場合
     */
    public static void updateBulbGroupWithChild(Context context, SingleBulb group) {
        // Children are only touched after the group itself has been saved.
        if (addBulbItemGroup(context, group)) {
            List<SingleBulb> childbulbs = UtilBulb.FindBulbsInGroup(context, group);
            for (SingleBulb child_ : childbulbs) {
                // Each child's own device name service is kept aside across BULBcopy and put back,
                // so the copy cannot replace it before the child is re-saved.
                final GDAOService deviceNameService = child_.getDeviceNameService();
                child_ = UtilBulb.BULBcopy(context, group, child_);
                child_.setDeviceNameService(deviceNameService);
                addBulbItem(context, child_);
            }
        }
    }

    public static boolean removeBulbGroup(Context context, TABLE tab, BulbItem item) {
        boolean result = false;
        SharedPreferences pref = context.getSharedPreferences(tab.prefsName, Context.MODE_PRIVATE);
        if (pref != null) {
            // Removes by UUID in the given table, while removeBulbItem below removes by device
            // string, matching how each table is keyed.
            result = pref.edit().remove(item.getUuid()).commit();
            LOG.log(BulbDataBase.class, " removeBulbGroup result  " + result + "\t uuid " + item.getUuid());
        }
        return result;
    }

    public static boolean removeBulbItem(Context context, TABLE tab, SingleBulb item) {
        SharedPreferences pref = context.getSharedPreferences(tab.prefsName, Context.MODE_PRIVATE);
        return pref.edit().remove(item.getmDevice()).commit();
    }

    public static List<SingleBulb> getAllBulbItems(Context context) {
        SharedPreferences pref = context.getSharedPreferences(TABLE.BULB.prefsName, Context.MODE_PRIVATE);
        Map<String, ?> items = pref.getAll();
        List<SingleBulb> list = new ArrayList<>();
        for (Map.Entry<String, ?> remap : items.entrySet()) {
            String devIdx = remap.getKey();
            if (devIdx != null) {
                // Round-tripping through JSONObject re-serialises valid JSON; if parsing fails,
                // the trace is printed and the raw string goes to Gson, whose own parse errors are
                // not caught here.
                String item = remap.getValue().toString();
                LOG.log(BulbDataBase.class,"..item "+item);
                try {
                    final JSONObject jsonObject = new JSONObject(item);
                    item = jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SingleBulb bulb = BulbDataBase.createInstanceGson().fromJson(item, SingleBulb.class);
                bulb.setType(TABLE.BULB);
                list.add(bulb);
            }
        }

        // Both loaders sort with CompratorBulb, so the returned order is set there and not by
        // SharedPreferences.
        Collections.sort(list, new CompratorBulb());
        return list;
    }

    public static Gson createInstanceGson() {
        // Reads and writes use the same date format so that stored Date fields parse back, and
        // changing it would break reading entries already saved.
        return new GsonBuilder().setDateFormat(DateFormat.FULL, DateFormat.FULL).create();
    }

    public static List<SingleBulb> getAllGroups(Context context) {
        SharedPreferences pref = context.getSharedPreferences(TABLE.GROUP.prefsName, Context.MODE_PRIVATE);
        Map<String, ?> items = pref.getAll();
        List<SingleBulb> list = new ArrayList<>();
        for (Map.Entry<String, ?> remap : items.entrySet()) {
            // Unlike getAllBulbItems, keys are not null-checked and values go to Gson without
            // JSONObject normalisation.
            String item = remap.getValue().toString();
            SingleBulb bulb = BulbDataBase.createInstanceGson().fromJson(item, SingleBulb.class);
            bulb.setType(TABLE.GROUP);
            list.add(bulb);
        }
        Collections.sort(list, new CompratorBulb());
        return list;
    }

    public static SingleBulb findBulbItemByUUID(Context context, String uuid) {
        // Bulbs are searched before groups, so a UUID present in both returns the bulb;
        // StringUtils.equals is case-sensitive and treats two nulls as equal. Each call reloads
        // and sorts both tables.
        List<SingleBulb> list = getAllBulbItems(context);
        for (SingleBulb item : list) {
            if (StringUtils.equals(uuid, item.getUuid()))
                return item;
        }

        list = getAllGroups(context);
        for (SingleBulb item : list) {
            if (StringUtils.equals(uuid, item.getUuid()))
                return item;
        }
        return null;
    }

}

/*
 * Helpers for SingleBulb records. One collects the members of a group by matching each stored
 * bulb's group UUID against the group bulb's own UUID. Another copies a bulb's live state onto
 * another record. A third prints a bulb command byte array to the debug log, with labelled fields
 * for the known command types and a hex dump of all bytes. All output goes through LOG.log, so
 * nothing is printed unless LOG.DEBUG is on.
 */
package com.dradador.somorio.rainbow7.util;

import android.content.Context;

import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.SingleBulb;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UtilBulb {

    public static List<SingleBulb> FindBulbsInGroup(Context context, SingleBulb groupBulb)
    {
        //그룹에 속한 단독 전구 목록
        //group 目录一览。
        List<SingleBulb> bulbGroup = new ArrayList<SingleBulb>();

        //bulbs 所有的目录
        List<SingleBulb> bulbs = BulbDataBase.getAllBulbItems(context);
        // A null group bulb, or no stored bulbs, gives an empty list rather than null. A new list
        // is built on each call, in the database's order.
        if(groupBulb != null && bulbs != null)
        {
            for(SingleBulb item : bulbs)
            {
                // Bulbs with no group UUID are skipped. The match ignores case, so "AB12" equals
                // "ab12", and a group whose own UUID is null matches nothing.
                if(item.getGroupUUID() != null && StringUtils.isEmpty(item.getGroupUUID()) == false)
                {
                    if(StringUtils.equalsIgnoreCase(groupBulb.getUuid(),item.getGroupUUID()) )
                    {
                        bulbGroup.add(item);
                    }
                }
            }
        }

        return bulbGroup;
    }

    public static SingleBulb BULBcopy(Context context, SingleBulb origin, SingleBulb dest)
    {

        // Copies state only: power, colour, brightness, blink, favorites and both schedules. Identity
        // fields such as the name are left alone. When either argument is null, dest comes back
        // unchanged.
        if(origin != null && dest != null)
        {
            dest.setPower(origin.getPower());
            dest.setRGB(origin.getRGB());
            dest.setBright(origin.getBright());
            dest.setBlink(origin.isBlink());
            dest.setFavorites(origin.getFavorites());
            dest.setSchedulePowerOn(origin.isSchedulePowerOn());
            dest.setSchedulePowerOff(origin.isSchedulePowerOff());
            dest.setScheduleOnChekced(origin.getScheduleOnChekced());
            dest.setScheduleOffChecked(origin.getScheduleOffChecked());
            dest.setScheduledOnHour(origin.getScheduledOnHour());
            dest.setScheduledOnMinute(origin.getScheduledOnMinute());
            dest.setScheduledOffHour(origin.getScheduledOffHour());
            dest.setScheduledOffMinute(origin.getScheduledOffMinute());

            // Both lines print the same fields, so after a copy the two differ only where the name
            // or other untouched fields differ.
            LOG.log(UtilBulb.class, " ACTION_DATA_BULBCHANGE BULBcopy origin power "+origin.getPower()+"\t bright "+origin.getBright()+"\t   reg "+ origin.getRGB() +"\t name "+origin.getName());
            LOG.log(UtilBulb.class, "  ACTION_DATA_BULBCHANGE BULBcopy DESC   power " +dest.getPower()+"\t bright "+dest.getBright()+"\t   reg "+ dest.getRGB() +"\t name "+dest.getName());
        }

        // Returns the same dest object that was passed in, so the call can be chained.
        return dest;
    }


    public static void BULBLOG(Context context,  SingleBulb bulb,byte[] data)
    {
        // Explicit data wins over the bulb's stored bytes; the bulb is read only when data is
        // null.
        if(bulb != null && data == null)
        {
            data = bulb.getData();
        }

        StringBuilder sb = new StringBuilder(data.length);
        for (byte byteChar : data)
            sb.append(String.format("%02X ", byteChar));


        LOG.log(UtilBulb.class,"-------------------------------------------------------------");
        // data[1] holds the command type
        switch(data[1]) {
            case 1:
                LOG.log(UtilBulb.class,"BULB \t\t0x01  BULBSET ON SYNK");
                LOG.log(UtilBulb.class,"BULB \t\tPOWER "+data[3]);
                LOG.log(UtilBulb.class,"BULB \t\tBRIGHT "+data[4]);
                LOG.log(UtilBulb.class,"BULB \t\tR "+data[6]);
                LOG.log(UtilBulb.class,"BULB \t\tG "+data[7]);
                LOG.log(UtilBulb.class,"BULB \t\tB "+data[8]);
                break;

            case 4:
                LOG.log(UtilBulb.class,"BULB \t\t0x04  SCHEDULE ON SYNK");
                LOG.log(UtilBulb.class,"BULB \t\tWEEK "+data[2]);
                LOG.log(UtilBulb.class,"BULB \t\tPOWER "+data[3]);
                LOG.log(UtilBulb.class,"BULB \t\tHOURE "+data[12]);
                LOG.log(UtilBulb.class,"BULB \t\tTIME "+data[13]);
                break;

            case 6:
                LOG.log(UtilBulb.class,"BULB \t\t0x05  SCHEDULE CLEAR");
                LOG.log(UtilBulb.class,"BULB \t\tWEEK "+data[2]);
                LOG.log(UtilBulb.class,"BULB \t\tPOWER "+data[3]);
                LOG.log(UtilBulb.class,"BULB \t\tHOURE "+data[12]);
                LOG.log(UtilBulb.class,"BULB \t\tTIME "+data[13]);
                break;

            case 5:
                LOG.log(UtilBulb.class,"BULB \t\t0x05  TIME SYNK");
                LOG.log(UtilBulb.class,"BULB \t\tWEEK "+data[2]);
                LOG.log(UtilBulb.class,"BULB \t\tPOWER "+data[3]);
                LOG.log(UtilBulb.class,"BULB \t\tHOURE "+data[12]);
                LOG.log(UtilBulb.class,"BULB \t\tTIME "+data[13]);
                break;


            default:
                break;
        }


        // new String(data) decodes the raw bytes with the platform default charset, so non-text
        // bytes may show as replacement characters. The hex dump after it gives the exact values.
        LOG.log(UtilBulb.class,"BULB data "+ new String(data)  +"\n"+sb.toString());
    }

}

/*
 * Holds the state of one light or a group (color, brightness, power, blink, on/off schedules) and
 * converts it to and from 18-byte command packets. setData and setDataFromBulb take a received
 * packet and read power from byte 3, brightness from byte 4 and color from bytes 6-8.
 * composeWrite, composeFlach5Write, composeTimeCurrent and the two schedule composers build
 * outgoing packets from the fields. The two write composers overwrite the shared data array, so
 * getData returns the last write packet built or the last packet received. The device service,
 * Rainbow7 by default, decides which bytes the schedule packets fill in, and Gson serializes the
 * whole object, children included.
 */
package com.dradador.somorio.rainbow7.data;

import android.graphics.Color;

import com.google.gson.Gson;
import com.dradador.service.data.GDAOService;
import com.dradador.somorio.rainbow7.util.LOG;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class BulbItem extends DBItem {
    /**
     * Fixed set of five colors exposed to callers; the array is public and its entries can be
     * changed.
     */
    public static final int[] FABCOLORS = {
            Color.BLUE, Color.CYAN, Color.RED, Color.YELLOW, Color.DKGRAY
    };

    int rgb = Color.WHITE;
    int bright = 255;
    boolean power = true;
    /**
     * Day indices chosen for the power-on schedule; the default selects all seven, 0 through 6.
     */
    int[] scheduleOnChekced = new int[] {0,1,2,3,4,5,6};
    int[] scheduleOffChecked = new int[] {0,1,2,3,4,5,6};
    /**
     * Five favorite slots, all zero until set.
     */
    int[] favorate = new int[5];
    boolean connected = false;
    boolean blink = false;
    /**
     * Shared packet buffer: composeWrite and composeFlach5Write rewrite it in place, and setData
     * or setDataFromBulb replace it with a copy of a received packet.
     */
    byte[] data = new byte[18];
    boolean scheduleonoff = false;
    /**
     * Chooses the schedule packet layout; the Rainbow7 default turns on the override branches in
     * both schedule composers.
     */
    GDAOService deviceNameService = GDAOService.Rainbow7;
    int scheduledOnHour;
    int scheduledOnMinute;
    boolean scheduledPowerOnEnabled = false;
    boolean scheduledPowerOffEnabled = false;
    int repeatScheduleOn;
    int scheduledOffHour;
    int scheduledOffMinute;
    /**
     * Reused buffer for the power-off schedule; every composeScheduledOffRawData call rewrites and
     * returns this same array.
     */
    byte[] dataScheduleOFF = new byte[18];
    int repeatScheduleOff;
    String groupUUID;
    /**
     * Child items; getChilds hands out this live list, so callers add or remove entries directly.
     */
    List<BulbItem> childs = new ArrayList<>();

    public BulbDataBase.TABLE type = BulbDataBase.TABLE.BULB;

    public void setType(BulbDataBase.TABLE type) {
        this.type = type;
    }

    public BulbDataBase.TABLE getType() {
        return type;
    }

    /**
     * True only for the GROUP table; BULB or a null type gives false.
     */
    public boolean isGroup(){
        if (getType() != null && getType() == BulbDataBase.TABLE.GROUP){
            return true;
        }
        return false;
    }
    public String getGroupUUID() {
        return groupUUID;
    }
    public void setGroupUUID(String groupUUID) {
        this.groupUUID = groupUUID;
    }
    public boolean isBlink() {
        return blink;
    }
    public void setBlink(boolean blink) {
        this.blink = blink;
    }
    public void setRGB(int val){
        rgb =val;
    }
    public int getRGB(){
        return  rgb;
    }

    public void setBright(int bri){
        bright=bri;
    }
    /**
     * Example: byte 0xC8 is -56 as a signed byte, but with the three high bytes zero the
     * big-endian int reads as 200.
     */
    public void setBright(byte hex){
        byte[] bytes = {0,0,0,hex};
        ByteBuffer buf = ByteBuffer.wrap(bytes);

        // unsigned value of the single byte
        bright =buf.getInt();
    }
    /**
     * Never reports below 1, so a stored 0 or negative value reads as 1 and outgoing packets
     * always carry a nonzero brightness byte; values above 255 are cut by the later (byte) cast,
     * e.g. 300 becomes 44.
     */
    public int getBright(){
        return bright >0?bright:1;
    }

    public void setPower(boolean bPower){
        power= bPower ;
    }
    public boolean getPower(){
        return power;
    }

    public int [] getScheduleOnChekced(){
        return scheduleOnChekced;
    }
    public void setScheduleOnChekced(int[] vals) {
        scheduleOnChekced = vals;
    }

    public int [] getScheduleOffChecked(){
        return scheduleOffChecked;
    }
    public void setScheduleOffChecked(int[] vals) {
        scheduleOffChecked = vals;
    }
    public int getWeekDay() {
        // 0 - Monday, 1 - Tuesday, 2 - Wednesday, 3 - Thursday, 4 - Friday, 5 - Saturday, 6 - Sunday
        int weekday = 0;
        // Calendar numbers Sunday 1 through Saturday 7, so a switch is used to rebase to a
        // Monday-first 0..6; the default branch is not reached for a valid calendar and would
        // leave 0.
        switch(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)){
            case Calendar.MONDAY:
                weekday = 0;
                break;
            case Calendar.TUESDAY:
                weekday = 1;
                break;
            case Calendar.WEDNESDAY:
                weekday = 2;
                break;
            case Calendar.THURSDAY:
                weekday = 3;
                break;
            case Calendar.FRIDAY:
                weekday = 4;
                break;
            case Calendar.SATURDAY:
                weekday = 5;
                break;
            case Calendar.SUNDAY:
                weekday = 6;
                break;
            default:
                break;
        }
        return weekday;
    }

    /**
     * Builds a new packet stamped with the current local weekday and time; the local array shadows
     * the data field, so the shared buffer is left alone. Example: Wednesday 14:05:30 gives byte 2
     * = 2 and bytes 12-14 = 14, 5, 30.
     */
    public byte[] composeTimeCurrent() {
        Calendar ca = Calendar.getInstance();
        int weekday = getWeekDay();
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        int minu =  ca.get(Calendar.MINUTE);
        int sec = ca.get(Calendar.SECOND);

        byte[] data = new byte[18];
        data[0] = (byte) 0x58;
        data[1] = (byte) 0x05;//appl.
        data[2] = (byte) weekday;//Day of Week
        data[3] = 0x00;
        data[4] = 0x00;
        // Byte 5 carries the blink flag.
        data[5] = isBlink()?(byte)0x01:(byte)0x00;
        data[6] = 0x00;
        data[7] = 0x00;
        data[8] = 0x00;
        data[9] = 0x00;
        data[10] = 0x00;
        data[11] = 0x00;
        data[12] = (byte) hour;
        data[13] = (byte) minu;
        data[14] = (byte) sec;
        data[15] = 0x00;
        data[16] = 0x00;
        data[17] = 0x00;

        return data;
    }
    /**
     * Returns a new packet with only the two header bytes set and the remaining sixteen bytes
     * zero.
     */
    public byte[] getDataScheduleClear(boolean isON) {
        byte[] dataNew = new byte[18];
        for (int i =0;i< 18;i++){
            dataNew[i] = (byte)0x0;
        }

        dataNew[0] = (byte) 0x58;
        dataNew[1] = (byte) 0x06;//appl.

        return dataNew;
    }

    /**
     * Power is read from byte 3 before composeWrite rewrites that byte from the power field, so
     * this order keeps the received power. The rebuilt packet and the current power, brightness
     * and color are then pushed onto the given bulb, and that same object is returned.
     */
    public SingleBulb bindDataToMember(SingleBulb bulbItem){

        power = data[3] == 1;
        bulbItem.setData(composeWrite());
        bulbItem.setPower(getPower());
        bulbItem.setBright(getBright());
        bulbItem.setRGB(getRGB());

        return bulbItem;
    }

    /**
     * Refreshes the shared data array in place, reallocating only when it is null or shorter than
     * 18, and returns it. Callers therefore get the same array instance each time. Example: rgb
     * 0xFFFF8040 with brightness 255 gives byte 4 = FF and bytes 6-8 = FF 80 40.
     */
    public byte[] composeWrite(){
        if (data == null || data.length < 18){
            data = new byte[18];
        }
        data[0] = (byte) 0x58;//write
        data[1] =  (byte) 0x01;//appl.
        data[2] = (byte) 0x03;
        data[3] = (byte) (getPower()?0x01:0x00);//power
        data[4] = (byte) getBright();//bright(brightness)
        data[5] = (byte)0x00;
        data[6] = (byte) Color.red(getRGB());
        data[7] = (byte) Color.green(getRGB());
        data[8] = (byte) Color.blue(getRGB());
        data[9] = 0x00;
        data[10] = 0x00;
        data[11] = 0x00;
        data[12] = 0x00;
        data[13] = 0x00;
        data[14] = 0x00;
        data[15] = 0x00;
        data[16] = 0x00;
        data[17] = 0x00;

        // Hex dump used only for the log line; the packet is already complete.
        StringBuilder sb = new StringBuilder(data.length);
        for (final byte b : data)
            sb.append(String.format("%02X ", b));
        LOG.log(getClass(),"in data "+ new String(data)+"\n"+sb.toString());
        return data;
    }
    /**
     * Same layout as composeWrite except for byte 2 and byte 5, which carries the blink flag here
     * instead of zero.
     */
    public byte[] composeFlach5Write(){
        if (data == null || data.length < 18){
            data = new byte[18];
        }

        data[0] = (byte) 0x58;//write
        data[1] =  (byte) 0x01;//appl.
        data[2] = (byte) 0x78;
        data[3] = (byte) (getPower()?0x01:0x00);//power
        data[4] = (byte) getBright();//bright(brightness)
        data[5] = (byte)(isBlink()?0x01:0x00);//blink
        data[6] = (byte) Color.red(getRGB());
        data[7] = (byte) Color.green(getRGB());
        data[8] = (byte) Color.blue(getRGB());
        data[9] = 0x00;
        data[10] = 0x00;
        data[11] = 0x00;
        data[12] = 0x00;
        data[13] = 0x00;
        data[14] = 0x00;
        data[15] = 0x00;
        data[16] = 0x00;
        data[17] = 0x00;

        StringBuilder sb = new StringBuilder(data.length);
        for (final byte b : data)
            sb.append(String.format("%02X ", b));
        LOG.log(getClass(),"in data "+ new String(data)+"\n"+sb.toString());
        return data;
    }
    public void setScheduledOnHour(int hour) {
        this.scheduledOnHour = hour;
    }
    public int getScheduledOnHour() {
        return scheduledOnHour;
    }
    public void setScheduledOnMinute(int minu) {
        this.scheduledOnMinute = minu;
    }
    public int getScheduledOnMinute() {
        return  scheduledOnMinute;
    }

    public void setScheduledOffHour(int hour) {
        this.scheduledOffHour = hour;
    }
    public int getScheduledOffHour() {
        return scheduledOffHour;
    }
    public void setScheduledOffMinute(int minu) {
        this.scheduledOffMinute = minu;
    }
    public int getScheduledOffMinute(){
        return scheduledOffMinute;
    }

    public boolean isSchedulePowerOn(){
        return scheduledPowerOnEnabled;
    }
    public void setSchedulePowerOn(boolean isOn){
        this.scheduledPowerOnEnabled = isOn;
    }
    /**
     * Reads the same fields as getScheduledOnHour and getScheduledOnMinute; both accessor pairs
     * share one stored value.
     */
    public int getSchedulePowerOnHour(){
        return scheduledOnHour;
    }
    public int getSchedulePowerOnMinute(){
        return scheduledOnMinute;
    }

    public void setSchedulePowerOff(boolean isoff){
        this.scheduledPowerOffEnabled = isoff;
    }
    public boolean isSchedulePowerOff(){
        return scheduledPowerOffEnabled;
    }
    public int getSchedulePowerOffHour(){
        return scheduledOffHour;
    }
    public int getSchedulePowerOffMinute(){
        return scheduledOffMinute;
    }

    /**
     * A value of -1 or lower keeps the current field, so callers can change one part at a time.
     * For example, (true, -1, 7, -1) enables the schedule and changes only the hour to 7. The
     * enabled flag is always overwritten.
     */
    public void setScheduledOnInfo( boolean isOn, int week,int hour, int minute ) {
        this.scheduledPowerOnEnabled = isOn;
        this.repeatScheduleOn    = week<=-1?repeatScheduleOn:week;
        this.scheduledOnHour     = hour<=-1?scheduledOnHour:hour;
        this.scheduledOnMinute   = minute<=-1?scheduledOnMinute:minute;
    }

    /**
     * Builds a new array on each call; the repeat value, hour and minute are each cut to a single
     * byte.
     */
    public byte[] composeScheduledOnRawData() {
        byte dataOn[] ={
                (byte) 0x58,//0
                (byte)0x04,//appl.1
                (byte)repeatScheduleOn,//2 day of week
                (byte)0x01,//powere on
                (byte)0x00,//bright
                (byte)0x00,
                (byte)0xff,//r
                (byte)0xff,//g
                (byte)0xff,//b
                (byte)0x00,//
                (byte)0x00,//
                (byte)0x00,//
                (byte)scheduledOnHour,//hour
                (byte)scheduledOnMinute,//min
                (byte)0x00,//sec
                (byte)0x07,//
                (byte)0x07,//
                (byte)0x07,//
        };
        // For the Rainbow7 service, which is the default, the fixed white payload is replaced with
        // full brightness and the item's current color.
        if (getDeviceNameService()!=null && getDeviceNameService() == GDAOService.Rainbow7){
            dataOn[1] = 0x04;//appl.1
            dataOn[4] = (byte) 0xff;//bright
            dataOn[5] = (byte)0x01;
            dataOn[6] = (byte)Color.red(getRGB());//r
            dataOn[7] = (byte)Color.green(getRGB());//g
            dataOn[8] = (byte)Color.blue(getRGB());//b
            dataOn[15] = (byte)0x01;
            dataOn[16] = (byte)0x0a;
            dataOn[17] = (byte)0x00;

        }
        return  dataOn;
    }

    /**
     * Same rule as setScheduledOnInfo: arguments of -1 or lower leave that field unchanged.
     */
    public void setScheduledOffInfo( boolean isOff, int week, int hour, int minute ){
        this.scheduledPowerOffEnabled = isOff;
        repeatScheduleOff  = week<=-1?repeatScheduleOff:week;
        scheduledOffHour   = hour<=-1?scheduledOffHour:hour;
        scheduledOffMinute = minute<=-1?scheduledOffMinute:minute;
    }
    /**
     * Unlike the power-on composer, this writes into the shared dataScheduleOFF buffer, so a
     * previously returned array also changes when it is called again.
     */
    public byte[] composeScheduledOffRawData(){
        dataScheduleOFF[0] = (byte)0x58;                    //header
        dataScheduleOFF[1] = (byte)0x04;                    //app
        dataScheduleOFF[2] = (byte)repeatScheduleOff;       //repeat day
        dataScheduleOFF[3] = (byte)0x00;                    //power
        dataScheduleOFF[4] = (byte)0x00;                    //bright
        dataScheduleOFF[5] = (byte)0x00;
        dataScheduleOFF[6] = (byte)0x00;                    //color r
        dataScheduleOFF[7] = (byte)0x00;                    //color g
        dataScheduleOFF[8] = (byte)0x00;                    //color b
        dataScheduleOFF[9] = (byte)0x00;
        dataScheduleOFF[10] = (byte)0x00;
        dataScheduleOFF[11] =(byte)0x00;
        dataScheduleOFF[12] = (byte)scheduledOffHour;       //hour
        dataScheduleOFF[13] = (byte)scheduledOffMinute;     //minute
        dataScheduleOFF[14] =(byte) 0x00;                    //second
        dataScheduleOFF[15] =(byte) 0x07;
        dataScheduleOFF[16] =(byte) 0x07;                   //
        dataScheduleOFF[17] =(byte) 0x07;
        // The Rainbow7 branch fills brightness from getBright (at least 1) and the current color
        // into the otherwise zeroed payload.
        if (getDeviceNameService()!=null && getDeviceNameService() == GDAOService.Rainbow7) {
            dataScheduleOFF[1] = 0x04;//appl.1
            dataScheduleOFF[4] = (byte) getBright();//bright
            dataScheduleOFF[5] = (byte) 0x01;
            dataScheduleOFF[6] = (byte) Color.red(getRGB());//color r
            dataScheduleOFF[7] = (byte) Color.green(getRGB());//color g
            dataScheduleOFF[8] = (byte) Color.blue(getRGB());//color b
            dataScheduleOFF[15] = (byte) 0x01;
            dataScheduleOFF[16] = (byte) 0x64;
            dataScheduleOFF[17] = (byte) 0x00;
        }
        return  dataScheduleOFF;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Stores a copy of the received packet and reads power, brightness and color from it, so the
     * packet needs at least 9 bytes. Power and brightness come from the argument and color from
     * the copy; both hold the same values until the color step edits the copy.
     */
    public void setDataFromBulb(byte[] data){
        this.data = Arrays.copyOf(data,data.length);
        //bind  user data with bulb data
        setPower((data[3] == 0x01));

        //bind  user data with bulb data
        setBright(data[4]);

        // %02X applied to a byte prints its unsigned two-digit form, so bytes 0x20, 0x80, 0xC8
        // give "#FF2080C8".
        int reportedColor = Color.parseColor(String.format("#FF%02X%02X%02X", data[6], data[7], data[8]));
        // When the bulb reports pure white but a different color is already set locally, the local
        // color is written back into the stored copy and rgb is kept.
        if (reportedColor == Color.WHITE && getRGB() != Color.WHITE){
            this.data[6] = (byte) Color.red(getRGB());
            this.data[7] = (byte) Color.green(getRGB());
            this.data[8] = (byte) Color.blue(getRGB());
        }else{
            // An all-zero color is turned into white before parsing, so a packet never sets rgb to
            // black here.
            if (this.data[6] == 0x00 && this.data[7] == 0x00 && this.data[8] == 0x00) {
                this.data[6] = (byte) 0xff;
                this.data[7] = (byte) 0xff;
                this.data[8] = (byte) 0xff;
            }

            setRGB(Color.parseColor(String.format("#FF%02X%02X%02X", this.data[6], this.data[7], this.data[8])));
        }
    }

    /**
     * Like setDataFromBulb, but the packet's color is taken as is, with no white or black
     * substitution.
     */
    public void setData(byte[] data) {
        this.data = ArrayUtils.clone(data);
        //bind  user data with bulb data
        setPower((this.data[3] == 0x01));

        //bind  user data with bulb data
        setBright(this.data[4]);
        setRGB(Color.parseColor(String.format("#FF%02X%02X%02X", this.data[6],this.data[7],this.data[8])));
    }
    /**
     * Returns null if Gson throws; toString makes the same call but lets exceptions propagate.
     */
    public String toJsonString(){
        String jsonSup = null;
        try {
            Gson gson = new Gson();
            jsonSup = gson.toJson(this);
        }catch(Exception ex){

        }
        return jsonSup;
    }

    public int [] getFavorites() {

        // A null array gives back a fresh five-slot zero array that is not stored.
        return favorate != null ? favorate : new int[5];
    }
    public void setFavorites(int [] favs) {
        favorate = favs;
    }
    public boolean isConnected(){
        return connected;
    }
    public void setConnected(boolean connected){
        this.connected = connected;
    }
    public List<BulbItem> getChilds(){
        return childs;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public GDAOService getDeviceNameService() {
        return deviceNameService;
    }

    public void setDeviceNameService(GDAOService deviceNameService) {
        this.deviceNameService = deviceNameService;
    }
}

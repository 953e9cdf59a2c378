/*
 * Base record for stored items, holding a device name, a device string, an optional display name,
 * a UUID and a creation timestamp. Each new instance gets a random UUID and the current time in
 * milliseconds. getName falls back to the device name when no display name is set.
 */
package com.dradador.somorio.rainbow7.data;

import java.util.Date;
import java.util.UUID;

public class DBItem {

    String mDeviceName;
    String mDevice;
    String  name;
    UUID   uuid = UUID.randomUUID() ;
    long timeStamp = new Date().getTime();

    public String getmDeviceName() {
        return mDeviceName;
    }
    public void setmDeviceName(String name) {
        this.mDeviceName = name;
    }

    public String getmDevice() {
        return mDevice;
    }
    public void setmDevice(String mDevice) {
        this.mDevice = mDevice;
    }

    public String  getName(){
        return  name==null?getmDeviceName():name;
    }
    public void setName( String name){
        this.name = name;
    }


    /**
     * Text form of the UUID; getUUIDOrg returns the UUID object itself.
     */
    public String  getUuid(){ return uuid.toString();}
    public UUID  getUUIDOrg(){ return uuid; }

    public void setUuid(UUID uuid){
        this.uuid = uuid;
    }
}

/*
 * Bulb item subtype whose getGroupName returns null; everything else comes from BulbItem.
 */
package com.dradador.somorio.rainbow7.data;

public class BulbRainbowGroup extends BulbItem{
    public String getGroupName(){
        return  null;
    }

}

/*
 * Plain container for one power-on and one power-off schedule. Each schedule has an enabled flag,
 * an hour, a minute and a repeat-day list, and the on side also carries color, effect, effect
 * parameter and brightness. Both schedules start disabled at 00:00 and repeat on all seven day
 * indices 0-6, with white, effect 0 and brightness 0xFF for the on side. The accessors read and
 * write fields directly, with no range checks or conversion between them.
 */
package com.dradador.somorio.rainbow7.data;

import android.graphics.Color;

public class DAOSchedule {
    boolean scheduledPowerOnEnabled = false;
    int scheduledOnHour = 0;
    int scheduledOnMinute = 0;
    /**
     * Default lists all seven day indices. The setter stores the caller's array reference rather
     * than a copy, so later changes to that array show up here.
     */
    int[] scheduleOnRepeatDays = new int[] {0,1,2,3,4,5,6};
    int scheduledOnColor=Color.WHITE;
    /**
     * Effect and its parameter both default to zero.
     */
    int scheduledOnEffect=0x0;
    int scheduledOnEffectParam=0x0;
    /**
     * Defaults to 0xFF, which is 255 and the largest value one unsigned byte holds.
     */
    int scheduledOnBrightness = 0xFF;

    boolean scheduledPowerOffEnabled = false;
    int scheduledOffHour = 0;
    int scheduledOffMinute = 0;
    /**
     * Separate default array from the power-on list, so editing one list in place leaves the other
     * unchanged.
     */
    int[] scheduleOffRepeatDays = new int[] {0,1,2,3,4,5,6};

    public boolean isScheduledPowerOnEnabled() {
        return scheduledPowerOnEnabled;
    }

    public void setScheduledPowerOnEnabled(boolean scheduledPowerOnEnabled) {
        this.scheduledPowerOnEnabled = scheduledPowerOnEnabled;
    }

    public int getScheduledOnHour() {
        return scheduledOnHour;
    }

    public void setScheduledOnHour(int scheduledOnHour) {
        this.scheduledOnHour = scheduledOnHour;
    }

    public int getScheduledOnMinute() {
        return scheduledOnMinute;
    }

    public void setScheduledOnMinute(int scheduledOnMinute) {
        this.scheduledOnMinute = scheduledOnMinute;
    }

    public int[] getScheduleOnRepeatDays() {
        return scheduleOnRepeatDays;
    }

    public void setScheduleOnRepeatDays(int[] scheduleOnRepeatDays) {
        this.scheduleOnRepeatDays = scheduleOnRepeatDays;
    }

    public int getScheduledOnColor() {
        return scheduledOnColor;
    }

    public void setScheduledOnColor(int scheduledOnColor) {
        this.scheduledOnColor = scheduledOnColor;
    }

    public int getScheduledOnEffect() {
        return scheduledOnEffect;
    }

    public void setScheduledOnEffect(int scheduledOnEffect) {
        this.scheduledOnEffect = scheduledOnEffect;
    }

    public int getScheduledOnEffectParam() {
        return scheduledOnEffectParam;
    }

    public void setScheduledOnEffectParam(int scheduledOnEffectParam) {
        this.scheduledOnEffectParam = scheduledOnEffectParam;
    }

    public int getScheduledOnBrightness() {
        return scheduledOnBrightness;
    }

    public void setScheduledOnBrightness(int scheduledOnBrightness) {
        this.scheduledOnBrightness = scheduledOnBrightness;
    }

    public boolean isScheduledPowerOffEnabled() {
        return scheduledPowerOffEnabled;
    }

    public void setScheduledPowerOffEnabled(boolean scheduledPowerOffEnabled) {
        this.scheduledPowerOffEnabled = scheduledPowerOffEnabled;
    }

    public int getScheduledOffHour() {
        return scheduledOffHour;
    }

    public void setScheduledOffHour(int scheduledOffHour) {
        this.scheduledOffHour = scheduledOffHour;
    }

    public int getScheduledOffMinute() {
        return scheduledOffMinute;
    }

    public void setScheduledOffMinute(int scheduledOffMinute) {
        this.scheduledOffMinute = scheduledOffMinute;
    }

    public int[] getScheduleOffRepeatDays() {
        return scheduleOffRepeatDays;
    }

    public void setScheduleOffRepeatDays(int[] scheduleOffRepeatDays) {
        this.scheduleOffRepeatDays = scheduleOffRepeatDays;
    }
}

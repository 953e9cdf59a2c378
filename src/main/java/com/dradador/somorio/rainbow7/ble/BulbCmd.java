/*
 * Pairs each bulb command with the single command byte stored in cmd.
 */
package com.dradador.somorio.rainbow7.ble;

public enum BulbCmd {
    BulbPowerColorBrightness((byte) 0x01), BulbScheduleOn((byte) 0x04), BulbScheduleOFF((byte) 0x04);

    byte cmd;

    BulbCmd(byte cmd) {
        this.cmd = cmd;
    }
}

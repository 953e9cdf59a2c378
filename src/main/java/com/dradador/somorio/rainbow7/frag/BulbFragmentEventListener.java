/*
 * Declares the callbacks a bulb fragment uses to ask its host to connect, disconnect, write, set
 * or clear schedules and sync time for one bulb, and to query connection state.
 */
package com.dradador.somorio.rainbow7.frag;

import com.dradador.somorio.rainbow7.data.SingleBulb;

public interface BulbFragmentEventListener {
    public void OnBulbConnect(SingleBulb bulb);
    public void OnBulbDisconnect(SingleBulb bulb);
    public void OnBulbChangeTab();
    public void OnBulbActionWrite(SingleBulb bulb);
    public void OnBulbActionScheduleSet(SingleBulb bulb, boolean typeOnOff);
    public void OnBulbActionScheduleClean(SingleBulb bulb, boolean typeOnOff);
    public void OnBulbActionTimeSync(SingleBulb bulb);

    public boolean OnBulbIsConnected(SingleBulb bulb);
}

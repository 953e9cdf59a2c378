/*
 * Callbacks a bulb list view uses to reach its host: reading the bulb list, pushing a changed bulb
 * to the service, checking connection and handling view clicks.
 */
package com.dradador.somorio.rainbow7.inter;

import android.view.View;

import com.dradador.somorio.rainbow7.data.SingleBulb;

import java.util.List;

public interface BulbListActionListener {
    public List<SingleBulb> getBulbList();
    public void BULBsendChangeToService(SingleBulb bulb);
    public boolean BULBConnectedSate(SingleBulb bulb);

    public void BULBActionParam(View v);
    public void BULBActionParam00(View v);
    public void BULBActionParam2(View v);


    public void BULBTopRightMenu(View v);
    public void BULBUIgoToSettings(View v);

}

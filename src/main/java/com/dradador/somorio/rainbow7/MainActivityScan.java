/*
 * Activity that shows the activity_main_scan layout and implements the click and bulb-fragment
 * callback interfaces with empty bodies. Fragments hosted here see every bulb as disconnected, and
 * their connect, write, schedule and time-sync requests have no effect.
 */
package com.dradador.somorio.rainbow7;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dradador.somorio.rainbow7.data.SingleBulb;
import com.dradador.somorio.rainbow7.frag.BulbFragmentEventListener;
import com.dradador.somorio.rainbow7.util.LOG;

public class MainActivityScan extends AppCompatActivity implements View.OnClickListener, BulbFragmentEventListener {
  
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.activity_main_scan);
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Only logs the resume; no Bluetooth setup happens here.
        LOG.log( getClass(),"...onResulme ");
	}
	
    @Override
    public void onClick(View v) {
    }   
	
    @Override
	public void OnBulbActionWrite( SingleBulb bulb )
	{
	}
	@Override
	public void OnBulbActionScheduleSet( SingleBulb bulb, boolean typeOnOff )
	{
	}	
	
	@Override
	public void OnBulbActionScheduleClean(SingleBulb bulb, boolean typeOnOff)
	{
	}
	
	@Override
	public void OnBulbActionTimeSync( SingleBulb bulb  )
	{
	}

	@Override
	public void OnBulbChangeTab() {
	}

	@Override
	public boolean OnBulbIsConnected(SingleBulb bulb) {
		// Always false, regardless of the bulb.
		return false;
	}
	@Override
	public void OnBulbConnect(SingleBulb bulb) {
	}
	@Override
	public void OnBulbDisconnect(SingleBulb bulb) {
	}	
}

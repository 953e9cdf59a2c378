/*
 * Main screen of the bulb controller, with a toolbar and two tabs that switch a ViewFlipper
 * between the single-bulb and bulb-group fragments. Each resume fetches the BLECentralForBulb
 * singleton, initializes Bluetooth once, registers this activity for service and adapter-state
 * callbacks, and caches the adapter and the BluetoothLeService. It then tries to connect every
 * stored bulb and repeats that attempt every 60 s until onPause. Fragments reach the bulbs through
 * the BulbFragmentEventListener methods, which forward to the service or to the central. When the
 * adapter turns on, the same setup runs again; when it turns off, Bluetooth is uninitialized.
 */
package com.dradador.somorio.rainbow7;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.SingleBulb;
import com.dradador.somorio.rainbow7.frag.BulbFragmentEventListener;
import com.dradador.somorio.rainbow7.util.LOG;
import com.rey.material.app.ThemeManager;
import com.rey.material.app.ToolbarManager;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.util.ViewUtil;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

public class MainActivity extends AppCompatActivity  
                            implements ToolbarManager.OnToolbarGroupChangedListener,
                            			BulbFragmentEventListener, MaterialTabListener, 
                            			BulbListFragment.onFragmentToolListener,
                            			BLECentralForBulb.BluetoothLeServiceConnectionListener,
                            			BLECentralForBulb.BluetoothAdapterConnectionListener
{
    /**
     * Single-method callback type declared here; this activity does not implement it.
     */
    public interface BulbUIComposer{ public void BulbUIComposeTap();}
    private final static String TAG = "RAINBOW";
    /**
     * Child index equals tab position: 0 is single bulbs, 1 is groups.
     */
    private ViewFlipper fragmentTaps;  
    private Toolbar mTitleBar; 
	private ToolbarManager mToolbarManager;
    
    //// Bluetooth 관리 
    public static final int REQUEST_ENABLE_BT = 1;
    
    public BLECentralForBulb mBLECentral;
    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Replaced in onResume, in the adapter callback and in onBluetoothLEServiceConnectionChanged;
     * the connect, check and disconnect paths do nothing while it is null.
     */
    public BluetoothLeService mBluetoothLeService;
    
    /**
     * This runnable reposts itself, so the retry goes on every 60 s until onPause removes it.
     */
    private Runnable mHandlerGattConnectRunnable = new Runnable(){
		@Override
		public void run() {
			
			doBulbConnectTryEver();
			// Reposting itself from run() keeps the 60000 ms cycle going until removeCallbacks is
			// called.
			mHandler.postDelayed(this, 60000);
		}    	
    };

  
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * the runnable runs there.
	 */
	private Handler mHandler = new Handler();
	public static final long SCAN_PERIOD = 10000;
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        LOG.log(getClass(),"...onCreate 벌브를 컨츄롤한다...  ");
        
        setContentView(R.layout.activity_main_rainbow);

        // Theme
        ThemeManager.getInstance().setCurrentTheme(1);         
        
        mTitleBar = findViewById(R.id.main_toolbar);
        mToolbarManager=new ToolbarManager(this.getDelegate(), mTitleBar, R.id.main_toolbar, 
								                            R.style.ToolbarRippleStyle,
								                            R.anim.abc_fade_in, R.anim.abc_fade_out);
        mToolbarManager.registerOnToolbarGroupChangedListener(this);
        ViewUtil.setBackground(mTitleBar, new ThemeDrawable(R.array.bg_window));
        
        /**
         * MainLay Setting
         */
        fragmentTaps= findViewById(R.id.fragmentTaps);
        // Start on the first child so the view matches tab 0, selected below.
        fragmentTaps.setDisplayedChild(0);
        ViewUtil.setBackground(getWindow().getDecorView(),  new ThemeDrawable(R.array.bg_window));
        
        /**
         * Tab
         */
        MaterialTabHost tabHostBulb = findViewById(R.id.tabHost);
        // Tabs are added in the same order as the flipper children, so a tab position can be used
        // directly as a child index.
        tabHostBulb.addTab(tabHostBulb.newTab()
								        .setIcon( this.getResources().getDrawable(R.drawable.tab_bulb_single) )
								        .setText( this.getString(R.string.title_bulb_single))
								        .setTabListener(this));
        
        tabHostBulb.addTab(tabHostBulb.newTab()
								        .setIcon( this.getResources().getDrawable(R.drawable.tab_bulb_group) )
								        .setText( this.getString(R.string.title_bulb_gorups))
								        .setTabListener(this));
        tabHostBulb.setSelectedNavigationItem( 0 );
        ViewUtil.setBackground(tabHostBulb,  new ThemeDrawable(R.array.bg_window));


        
        
        /**
         * 블루투스 지원하는 기기에 대한 지원 여부를 확인한다.
         */
        if( getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) == false){
        	// finish() does not end onCreate, so the fragment transactions below still run on a
        	// device without BLE.
        	Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        	finish();
        }
            
        
        // On re-creation the fragment manager restores both fragments itself; adding them again
        // would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
            .replace(R.id.fragment_tab_single, BulbListSingeFragment.newInstance())
            .commit();
            
    		//////////////////// setting for mainlayout
            getSupportFragmentManager().beginTransaction()
            .add(R.id.fragment_tab_group, BulbListGroupFragment.newInstance())
            .commit();    		
        }
    
        
        
        
        
	}	
	

    
    @Override
    protected void onResume() {
        super.onResume();
        LOG.log(getClass(),"...onResulme ");
        
        // mBluetoothAdapter is assigned further down, so on the first resume it is null and no
        // enable request is made until a later resume.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()){
            if( mBluetoothAdapter.isEnabled() == false){
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
        
             
        // Passing this activity each time lets the central use the current instance.
        mBLECentral = BLECentralForBulb.getInstance(this);
    	// Bluetooth is initialized only once; later resumes reuse the central's existing setup.
    	if( mBLECentral.isInitBluetooth() == false ){
    		mBLECentral.initBluetooth(this);
    	}
    	
        if( mBLECentral != null ){
        	mBLECentral.setBluetoothLeServiceConnectionListener(MainActivity.this);
        	mBLECentral.setBluetoothAdapterConnectionListener(MainActivity.this);
        	// initBulb runs on every resume, after the listeners are registered.
        	mBLECentral.initBulb(MainActivity.this);
        	
        	mBluetoothAdapter = mBLECentral.getBluetoothAdapter();
            mBluetoothLeService = mBLECentral.getBluetoothLEService();       	
        }
        
        // One attempt now, then a retry every 60000 ms (60 s). removeCallbacks keeps at most one
        // retry pending across repeated resumes.
        doBulbConnectTryEver();
      
        
        mHandler.removeCallbacks(mHandlerGattConnectRunnable);
        mHandler.postDelayed(mHandlerGattConnectRunnable, 60000); /// delay 60초
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the retry cycle while the activity is not in the foreground; onResume starts it
        // again.
        mHandler.removeCallbacks(mHandlerGattConnectRunnable);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// central:: BLE reset for new connection; none was made when onCreate finished early
    	if( mBLECentral != null )
    		mBLECentral.resetPairingFlagForAllBulbs();
    }
    
    /**
     * 저장된 모든 벌브에 대하여 연결을 트라이한다.
     */
    private void doBulbConnectTryEver(){
        // Without a service nothing is attempted; the 60 s retry will try again later.
        if( mBluetoothLeService != null){
            // Each stored bulb is checked, and connect is called only for those the service
            // reports as not connected.
            for( SingleBulb aBulb : BulbDataBase.getAllBulbItems(this) ){
        				LOG.log(getClass()," :::: \t 서비스를 연결할대상... " + new Gson().toJson(aBulb));
        					if( mBluetoothLeService.isConnected(aBulb.getmDevice()) == false )
        						mBluetoothLeService.connect( aBulb.getmDevice() ); // reconnect
            }
        }
    	
    }
    
    
    /////////// 벌브 블루투스 커넥션 콜백
	@Override
	public void onBluetoothLEServiceConnectionChanged(Context context, BluetoothLeService leService) {
		// All bulb calls below use this reference, so a new service takes effect for them at once.
		mBluetoothLeService = leService;
	}

	@Override
	public void onBluetoothAdapterStatusChanged(Context context, Boolean isON) {
		// Turning on repeats the onResume setup, including one connect attempt and a fresh retry
		// cycle.
		if( isON ){
			 mBLECentral = BLECentralForBulb.getInstance(this);
			 mBLECentral.initBluetooth(context);
			 
			 mBLECentral.setBluetoothLeServiceConnectionListener(MainActivity.this);
			 mBLECentral.setBluetoothAdapterConnectionListener(MainActivity.this);
			 
		        if(mBLECentral != null){
		        	mBLECentral.initBulb(MainActivity.this);
		        	
		        	mBluetoothAdapter = mBLECentral.getBluetoothAdapter();
		            mBluetoothLeService = mBLECentral.getBluetoothLEService();        	
		        }
	        
		        doBulbConnectTryEver();
		      
		        
		        mHandler.removeCallbacks(mHandlerGattConnectRunnable);
		        mHandler.postDelayed(mHandlerGattConnectRunnable, 60000); /// delay 60초			 
	         
		}else{
			// Turning off only uninitializes Bluetooth; the retry cycle keeps running.
			if( mBLECentral != null ){
				 mBLECentral.uninitBluetooth(context);
			}
		}
	}	
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}	
	
	
	///////////////////// 두개의 이벤트 발생 ::: 탭이 새로 생성되었을 때, 탭이 리셀렉트 되었을 때, :::
	@Override
	public void onTabSelected(MaterialTab tab) {
		int current = tab.getPosition();
		LOG.log(getClass(),"..onTabSelected.position " + current  );
		// Reuses the tab position as the flipper child index.
		this.fragmentTaps.setDisplayedChild( current );
	}
	@Override
	public void onTabReselected(MaterialTab tab){
		int current = tab.getPosition();
		LOG.log(getClass(),"..onTabReselected.position " + current  );		
		this.fragmentTaps.setDisplayedChild( current );
		
		
    	// A reselection also broadcasts ACTION_BULB_TAPCHANGED, so receivers can refresh even
    	// though the visible tab stays the same.
    	Intent intent = new Intent(BluetoothLeService.ACTION_BULB_TAPCHANGED);
    	this.sendBroadcast(intent); 

	}	
	@Override
	public void onTabUnselected(MaterialTab tab) {
		// Only logs; the flipper is switched by the newly selected tab.
		int current = tab.getPosition();
		LOG.log(getClass(),"..onTabUnselected.position " + current  );	
	}
	
	/**
	 * Framgment callback
	 */
	@Override
	public boolean OnBulbIsConnected(SingleBulb bulb) {
        if( mBluetoothLeService != null ) {
        	// The service is asked on every call instead of caching the answer; with no service
        	// the answer is false.
        	return mBluetoothLeService.isConnected(bulb.getmDevice());   // 매번 서비스가 연결되었는지 다시 확인한다.
        }
        return false;
	}
	@Override
	public void OnBulbConnect(SingleBulb bulb) {
        if( mBluetoothLeService != null ){
            LOG.log(getClass(), "...OnBulbConnect device addr " + bulb.getmDevice());
            // Unlike doBulbConnectTryEver, this calls connect without first checking isConnected.
            mBluetoothLeService.connect( bulb.getmDevice() ); // reconnect
         }
	}
	@Override
	public void OnBulbDisconnect(SingleBulb bulb) {
		// A null bulb or a missing service is ignored.
		if( mBluetoothLeService != null && bulb != null)
			mBluetoothLeService.disconnect(bulb.getmDevice());
	}
	@Override
	public void OnBulbActionWrite( SingleBulb bulb ) {
		// Writes, schedule changes and time sync are handed to the central rather than the
		// service.
		mBLECentral.requestWriteData(this, bulb);
	}		
	@Override
	public void OnBulbActionScheduleSet( SingleBulb bulb, boolean typeOnOff  )
	{
		mBLECentral.updateBulbSchedule(bulb, typeOnOff);
	}
	
	@Override
	public void OnBulbActionScheduleClean( SingleBulb bulb, boolean typeOnOff )
	{
		mBLECentral.cleanBulbSchedule(bulb, 0, typeOnOff);
	}
	
	@Override
	public void OnBulbActionTimeSync( SingleBulb bulb )
	{
		// The application context is passed here, not the activity.
		mBLECentral.syncTime( getApplicationContext(), bulb);
	}
	
	
	
	// ToolbarManager
	@Override
	public void onToolbarGroupChanged(int oldGroupId, int groupId) {
	}

	// Tabs
	@Override
	public void OnBulbChangeTab() {
	}

	@Override
	public void onBackButtonClicked()
	{
		 // Same as a hardware back press.
		 super.onBackPressed();
	}
}

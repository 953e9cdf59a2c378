/*
 * Adds a bulb-settings tab to the inherited tabbed screen, shows the bulb settings fragment in it
 * on first creation, and on Android 6.0 and later asks at runtime for location and Bluetooth
 * permission. Each start gets the BLECentralForBulb singleton and sets up Bluetooth into the
 * inherited mBLECentral and mBluetoothLeService fields, and onDestroy releases it. A denied
 * permission or mismatched result arrays finish the activity.
 */
package com.lanvoto;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.dradador.somorio.rainbow7.BLECentralForBulb;
import com.dradador.somorio.rainbow7.BulbEnvSetFragment;
import com.dradador.somorio.rainbow7.MainActivity;
import com.dradador.somorio.rainbow7.util.LOG;

import it.neokree.materialtabs.MaterialTabHost;


public class ActivityRainbow extends MainActivity {
    private static final String[] INITIAL_PERMS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH

    };
    /**
     * Tags this activity's own permission request so onRequestPermissionsResult can tell it apart;
     * any other code goes to the superclass.
     */
    private static final int INITIAL_REQUEST = 1337;

    @Override
    protected void onStart() {
        super.onStart();
        // If getInstance returns null, Bluetooth setup is skipped and mBluetoothLeService keeps
        // whatever value it already had.
        mBLECentral = BLECentralForBulb.getInstance(this);

        if (mBLECentral != null) {
            mBLECentral.initBluetooth(this);
            mBluetoothLeService = mBLECentral.getBluetoothLEService();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        MaterialTabHost tabHost = findViewById(R.id.tabHost);
        tabHost.addTab(
                tabHost.newTab()
                        .setIcon(getResources().getDrawable(R.drawable.tab_bulb_config))
                        .setText(getString(R.string.title_bulb_settings))
                        .setTabListener(this)
        );


        // Null only on first creation; on recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            //메인 화면에서 프래그먼트를 보여주도록 해야한다.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_tab_setting, BulbEnvSetFragment.newInstance())
                    .commit();
        }

        //위치 권한 코드.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(INITIAL_PERMS, INITIAL_REQUEST);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The instance is fetched again here instead of trusting the field set in onStart.
        mBLECentral = BLECentralForBulb.getInstance(this);
        if (mBLECentral != null) {
            mBLECentral.uninitBluetooth(this);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        LOG.log(getClass(), "...onRequestPermissionsResult requestCode " + requestCode + "\tpermissions " + permissions);
        switch (requestCode) {
            case INITIAL_REQUEST:
                LOG.log(getClass(), "..권한요청에 대한 결과.INITIAL_REQUEST..");
                // An interrupted request comes back with both arrays empty, so the lengths match,
                // the loop runs zero times and the activity stays open.
                if (permissions != null && permissions.length == grantResults.length) {
                    for (int i = 0; i < permissions.length; i++) {
                        String perm = permissions[i];
                        int grantResult = grantResults[i];

                        LOG.log(getClass(), "..\t\t요청권한. " + perm + "\t result " + grantResult);
                        // Any denied permission closes the activity
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            this.finish();
                            // One denial is enough, so the remaining results are not checked.
                            break;
                        }
                    }
                } else {
                    this.finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}

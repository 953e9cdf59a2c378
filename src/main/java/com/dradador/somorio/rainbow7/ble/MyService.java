package com.dradador.somorio.rainbow7.ble;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binding is not supported; any bind reaching onBind throws UnsupportedOperationException.
 */
public class MyService extends Service {
    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}

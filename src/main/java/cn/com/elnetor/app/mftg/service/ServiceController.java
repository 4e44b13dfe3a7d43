package cn.com.elnetor.app.mftg.service;

import android.content.Context;
import android.content.Intent;

/**
 * Starts LocationHelperService, which keeps LocationService bound and restarts it when it stops.
 */
public class ServiceController {
    private static final ServiceController instance = new ServiceController();

    public static ServiceController getInstance() {
        return instance;
    }

    public void start(Context context) {
        context.startService(new Intent(context, LocationHelperService.class));
    }
}

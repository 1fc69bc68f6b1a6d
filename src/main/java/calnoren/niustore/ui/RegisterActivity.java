/*
 * Hosts the three registration steps as fragments swapped in one container, and keeps a store
 * location for the last step. next and back move curStep within 0..2; back from step 0, including
 * the system back key, closes the screen. Every step change first stops the SMS countdown of the
 * fragment being left. Location starts once fine or coarse permission is held. It is seeded from
 * each enabled provider's last fix, then updates are listened to, keeping only the newest fix.
 * Updates are removed in onDestroy.
 */
package calnoren.niustore.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.base.IRegisterInterface;
import calnoren.niustore.commons.Constants;

/**
 * 注册：依次显示三个步骤（手机验证、密码和用户协议、店铺信息），
 * 注册数据由各步骤存放在 AppCache.registData 中。
 * 同时通过系统定位服务取得店铺位置，供第三步提交。
 */
public class RegisterActivity extends BaseActivity {

    /**
     * 当前步骤：0 第一步，1 第二步，2 第三步
     */
    private int curStep;

    /**
     * The step fragment now shown; stopCountDown asks it to close its timer when it implements
     * IRegisterInterface.
     */
    private Fragment curFragment;

    private LocationManager locationManager;

    /**
     * 店铺位置（纬度、经度），没有定位结果时为 0
     */
    private double addrLat, addrLng;

    /**
     * Time of the accepted fix. It starts at 0, so the first non-null fix with a non-negative time
     * is kept.
     */
    private long locationTime;

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        showStep(0);
        initLocation();
    }

    /**
     * 下一步
     */
    public void next() {
        // On the last step nothing happens; closing after registration is left to goOver.
        if (curStep < 2) {
            showStep(curStep + 1);
        }
    }

    /**
     * 上一步，第一步时关闭注册
     */
    public void back() {
        if (curStep > 0) {
            showStep(curStep - 1);
        } else {
            // Stops the first step's countdown before leaving, just as showStep does for the other
            // steps.
            stopCountDown();
            finish();
        }
    }

    /**
     * 注册完成，关闭注册界面
     */
    public void goOver() {
        finish();
    }

    public double getAddrLat() {
        return addrLat;
    }

    public double getAddrLng() {
        return addrLng;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts location if either permission was granted. On refusal addrLat and addrLng stay 0.
        if (requestCode == Constants.ACCESS_FINE_LOCATION_CODE) {
            if (hasLocationPermission()) {
                startLocation();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each call builds a new fragment instance rather than reusing the earlier one for that step.
     */
    private void showStep(int step) {
        // 离开的步骤停止短信验证码倒计时
        stopCountDown();

        curStep = step;
        if (step == 0) {
            curFragment = new RegistStepOneFragment();
        } else if (step == 1) {
            curFragment = new RegistStepTwoFragment();
        } else {
            curFragment = new RegistStepThreeFragment();
        }
        // replace() is used without a back stack, so the step history lives only in curStep and
        // the back key goes through back().
        getSupportFragmentManager().beginTransaction().replace(R.id.flRegister, curFragment).commit();
    }

    private void stopCountDown() {
        if (curFragment instanceof IRegisterInterface) {
            ((IRegisterInterface) curFragment).closeTime();
        }
    }

    /**
     * 取店铺位置，没有定位权限时先申请
     */
    private void initLocation() {
        if (hasLocationPermission()) {
            startLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.ACCESS_FINE_LOCATION_CODE);
        }
    }

    private boolean hasLocationPermission() {
        // Either permission is enough for startLocation; coarse alone still lets the providers it
        // allows report.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 先用各定位方式最后一次的位置，再监听位置更新
     */
    private void startLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers; a provider enabled later is not
        // subscribed.
        for (String provider : locationManager.getProviders(true)) {
            setLocation(locationManager.getLastKnownLocation(provider));
            // Asks for updates about every 10000 ms with a minimum distance of 0 metres.
            locationManager.requestLocationUpdates(provider, 10000, 0, locationListener);
        }
    }

    /**
     * 只保留最新的位置
     */
    private void setLocation(Location location) {
        // Equal times are accepted, so of two fixes with the same time the later one seen wins.
        if (location != null && location.getTime() >= locationTime) {
            locationTime = location.getTime();
            addrLat = location.getLatitude();
            addrLng = location.getLongitude();
        }
    }
}

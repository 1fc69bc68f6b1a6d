/*
 * Eagerly created process-wide singleton for state shared between screens. It holds temporary
 * goods, promotion, cart-promotion and address data in public fields, the AppInfo that
 * MyApplication fills at startup, and the activity that BaseActivity last registered.
 */
package calnoren.niustore.commons;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import calnoren.niustore.pojo.CartPromotion;
import calnoren.niustore.pojo.ConsumerAddressBean;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.pojo.Promotion;
import calnoren.niustore.pojo.RegisterBean;

public class AppCache {

    public Goods tmpGoods;

    public Promotion tmpPromotion;

    public List<CartPromotion> cartPromotionList;

    public List<ConsumerAddressBean> tmpConsumerAddressList;
    //是否禁止直接打印
    private boolean disableAutoPrint;

    private String fastMoveBillType;

    private String expeAccount;

    private static AppCache instance = new AppCache();

    /**
     * 应用信息
     */
    private AppInfo appInfo;

    /**
     * 全局context
     */
    private Context mContext;

    public RegisterBean registData = null;

    /**
     * Holds a strong reference to the last created BaseActivity until another replaces it.
     */
    private Activity mMyActivity;

    /**
     * 最高精度
     */
    private int precision;


    private AppCache() {
        // Defaults: auto print is disabled and the bill type is "1" until changed.
        disableAutoPrint = true;
        fastMoveBillType = "1";
    }

    public static AppCache getInstance() {
        return instance;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public Activity getMyActivity() {
        return mMyActivity;
    }

    public void setMyActivity(Activity myActivity) {
        this.mMyActivity = myActivity;
    }


}

/*
 * Static constants shared across the app. They include the preferences file name, result codes,
 * request codes for permissions, Bluetooth, camera, gallery and scanner screens, print-history
 * settings, server error codes as an enum, order-status labels and promotion type codes.
 */
package calnoren.niustore.commons;

import android.provider.MediaStore;

/**
 * 常量
 */
public class Constants {

    public static final String SHARED_PREFERENCES_NAME = "calnoren_config";
    
    public static final int SUCCESS = 0;

    public static final int ERROR = -1;
    
    public static final String APP_PLAT_TYPE = "android";
    // 请求权限CODE
    public static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Request codes 1007 to 1013 and 1020/1021 differ from each other, so result callbacks can
     * tell which request answered.
     */
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1011;

    public static final int ACCESS_FINE_LOCATION_CODE = 1012;
    //蓝牙打印请求打开蓝牙
    public static final int BLUETOOTH_ADDRESS = 1013;

    //保存历史打印记录条数
    public static final int HISTORY_RECORD_NUM = 10;
    //保存历史打印记录的字符串拼接符
    public static final String HISTORY_RECORD_SPLITE_FLG = "@#@_";


    /**
     * An alias for the platform's image-capture intent action.
     */
    public static final String IMAGE_CAPTURE = MediaStore.ACTION_IMAGE_CAPTURE;

    //保存服务器要求的API版本
    public static final int SERVER_API_VERSION = 1;


    public static final int TIMER_TIME = 500;

    // 拍照
    public final static int PHOTO_REQUEST_TAKEPHOTO = 1007;
    // 从相册中选择
    public final static int PHOTO_REQUEST_GALLERY = 1008;
    // 结果
    public final static int PHOTO_REQUEST_CUT = 1009;
    // 照相
    public static final int REQUEST_CAMERA = 1010;

    public static final int GOODSSCANNER_REQUESTCODE = 1020;

    public static final int GOODSSCANNER_RESULTCODE = 1021;
    /**
     * 服务器端返回错误码
     */
    public static enum ServerRetCode {

        /*******************公共模块错误******************/
        SAFETOKEN_INVALID("100000"), 	// 令牌无效
        USER_DISABLE("100001"), 		// 用户状态停用
        USER_NOT_EXSIT("100002"), 		// 该用户不存在
        ;

        /**
         * Codes are kept as strings to compare with the server's text error code;
         * SAFETOKEN_INVALID.getValue() returns "100000".
         */
        private ServerRetCode(String val) {
            this.value = val;
        }

        private final String value;

        public final String getValue() {
            return value;
        }

    }

    /**
     * Read by position; there are four labels, and the trailing comma adds no entry.
     */
    public static final String ORDER_STATUS[] = {"待审核","待发货","已发货","已取消",};

    /**
     * Two-digit text codes compared as strings, so "01" does not equal "1".
     */
    public static final String PROMOTION_TYPE_PRESENT = "01";
    public static final String PROMOTION_TYPE_SPECIALPRICE = "02";

}

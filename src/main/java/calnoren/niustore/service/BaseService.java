/*
 * Abstract base for services that report results to the UI by posting Android Handler messages.
 * Each message carries an int code, optional text under the bundle key "msg" and an optional
 * payload in obj. One sendMessage overload takes the target handler per call; the other uses a
 * handler stored through the constructor or setHandler, so that handler must be set before it is
 * used. Subclasses also share a lookup from server error codes to localized strings and a common
 * table of result codes.
 */
package calnoren.niustore.service;

import android.os.Handler;
import android.os.Message;

import calnoren.niustore.R;
import calnoren.niustore.base.MyApplication;
import calnoren.niustore.commons.StringUtils;

public abstract class BaseService {

    /**
     * Target of the three-argument sendMessage; it stays null unless the one-argument constructor
     * or setHandler supplied it.
     */
    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public BaseService() {
    }

    public BaseService(Handler handler) {
        this.handler = handler;
    }

    /**
     * Receivers read the text with getData().getString("msg"); a null info adds no "msg" entry,
     * and a null obj leaves msg.obj null.
     */
    public void sendMessage(Handler mHandler, int what, String info, Object obj) {
        Message msg = new Message();
        msg.what = what;
        if (info != null) {
            msg.getData().putString("msg", info);
        }
        if (obj != null) {
            msg.obj = obj;
        }
        mHandler.sendMessage(msg);
    }

    /**
     * Same packing as the overload above, but delivered to the stored handler, so calling this
     * before a handler is set throws a NullPointerException.
     */
    public void sendMessage(int what, String info, Object obj) {
        Message msg = new Message();
        msg.what = what;
        if (info != null) {
            msg.getData().putString("msg", info);
        }
        if (obj != null) {
            msg.obj = obj;
        }
        handler.sendMessage(msg);
    }

    /**
     * Only the four codes below map to a localized string from the application context; any other
     * code, or an empty one, returns null, so callers must handle null. Example: "10102" gives the
     * text of R.string.error10102info_login, while "99999" gives null.
     */
    protected String getErrorInfo(String errorCode) {
        String info = null;
        if (!StringUtils.isEmpty(errorCode)) {
            switch (errorCode) {
                case "10101":
                    info = MyApplication.getContext().getString(R.string.error10101info_login);
                    break;
                case "10102":
                    info = MyApplication.getContext().getString(R.string.error10102info_login);

                    break;
                case "10103":
                    info = MyApplication.getContext().getString(R.string.error10103info_login);

                    break;
                case "10104":
                    info = MyApplication.getContext().getString(R.string.error10104info_login);

                    break;
            }
        }
        return info;
    }

    /**
     * Codes 150 to 152 drive progress and toast dialogs rather than carrying data.
     */
    public static final int SHOW_PROGRESS_DIALOG = 150;

    public static final int CLOSE_PROGRESS_DIALOG = 151;

    /**
     * 成功 显示dialog需要的参数
     */
    public static final int SHOW_TOAST_DIALOG = 152;
    /**
     * Request outcomes come in success/failure pairs from 100 to 132, continued at 153 to 156;
     * each value must stay unique so a receiver's switch on msg.what can tell them apart.
     */
    public static final int GET_DATA_SUCCESS = 100;//成功
    public static final int GET_DATA_FAILD = 101;//失败
    public static final int GET_DATA_PARSE_FAILD = 102;//解析json数据出错
    public static final int GET_GOODS_LIST_DATA_SUCCESS = 103;
    public static final int GET_GOODS_LIST_DATA_PARSE_FAILD = 104;
    public static final int GET_PROMOTION_LIST_DATA_SUCCESS = 105;
    public static final int GET_PROMOTION_LIST_DATA_PARSE_FAILD = 106;
    public static final int GET_HOME_AD_DATA_SUCCESS = 107;
    public static final int GET_HOME_AD_DATA_PARSE_FAILD = 108;
    public static final int GET_ORDER_DATA_SUCCESS = 109;
    public static final int GET_ORDER_DATA_PARSE_FAILD = 110;
    public static final int GET_CONSUMER_DATA_SUCCESS = 111;
    public static final int GET_CONSUMER_DATA_PARSE_FAILD = 112;
    public static final int DELE_ADDRESS_DATA_SUCCESS = 113;
    public static final int DELE_ADDRESS_DATA_PARSE_FAILD = 114;
    public static final int CHECK_VCODE_SUCCESS = 115;
    public static final int CHECK_VCODE_PARSE_FAILD = 116;
    public static final int UPLOAD_PICTURE_SUCCESS = 117;
    public static final int UPLOAD_PICTURE_FAILD = 118;
    public static final int RESET_PASSWORD_SUCCESS = 119;
    public static final int RESET_PASSWORD_FAILD = 120;
    public static final int SUBMIT_INTEGRAL_SUCCESS = 121;
    public static final int SUBMIT_INTEGRAL_FAILD = 122;
    public static final int GET_MESSAGE_HEAD_SUCCESS = 123;
    public static final int GET_MESSAGE_HEAD_FAILD = 124;
    public static final int GET_SYSTEM_MESSAGE_SUCCESS = 125;
    public static final int GET_SYSTEM_MESSAGE_FAILD = 126;
    public static final int ADD_BOTTLE_SUCCESS = 127;
    public static final int ADD_BOTTLE_FAILD = 128;
    public static final int UPDATE_ORDER_STATUS_SUCCESS = 129;
    public static final int UPDATE_ORDER_STATUS_FAILD = 130;
    public static final int GET_NEW_PROMOTION_HEAD_SUCCESS = 131;
    public static final int GET_NEW_PROMOTION_HEAD_FAILD = 132;
    /**
     * 商品详情地址_成功
     */
    public static final int GET_GOODS_DATA_SUCCESS = 153;
    public static final int GET_GOODS_DATA_PARSE_FAILD = 154;

    /**
     * 订单数量
     */
    public static final int GET_ORDER_COUNT_SUCCESS = 155;
    public static final int GET_ORDER_COUNT_FAILD = 156;

    /**
     * 98 and 99 sit just below the data codes and mark a timeout and a missing network.
     */
    public static final int MSG_TIME_UP = 98;
    public static final int NO_INTERNET = 99;

}

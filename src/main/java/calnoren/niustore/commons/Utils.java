/*
 * Collects stateless static helpers: decoding the server's JSON envelope into a ResultRsp,
 * checking connectivity, turning version strings into comparable integers, validating input,
 * converting screen sizes, and doing decimal money arithmetic. Every string-based arithmetic
 * helper goes through toDecimal, so null, blank or malformed numbers count as zero instead of
 * throwing. Methods that take a Context read resources or system services from it.
 */
package calnoren.niustore.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import calnoren.niustore.R;

/**
 * 通用工具类
 */
public class Utils {

    /**
     * 解析服务器返回的 JSON：{result, retData, info, repDate, errCode}。
     * retData 保留 org.json 的原始值（JSONObject、JSONArray、Integer、String 等），
     * 缺省或为 null 时为 null。无法解析的内容返回 result 为 false 的结果。
     */
    public static ResultRsp parseJson(String json) {
        ResultRsp rsp = new ResultRsp();
        try {
            // Each field is read through JsonUtils with a default value, so a missing key gives
            // false or null instead of an exception.
            JSONObject obj = new JSONObject(json);
            rsp.setResult(JsonUtils.getBoolean(obj, "result", false));
            rsp.setRetData(JsonUtils.getObject(obj, "retData", null));
            rsp.setInfo(JsonUtils.getString(obj, "info", null));
            rsp.setRepDate(JsonUtils.getString(obj, "repDate", null));
            rsp.setErrCode(JsonUtils.getString(obj, "errCode", null));
        } catch (JSONException | NullPointerException e) {
            rsp.setResult(false);
            rsp.setInfo("数据解析失败");
        }
        return rsp;
    }

    /**
     * 是否已联网
     */
    public static boolean checkNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // No active network, or a network that is not connected, both count as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 版本号转数值，"1.2.3" 得 1002003（每段占三位，最多取三段）。
     * 段内只取开头的数字，缺省的段为 0；null 或空串得 0。
     */
    public static int versionToValue(String version) {
        int value = 0;
        // The string is trimmed and split on literal dots. Null gives no parts, so all three
        // segments stay 0.
        String[] parts = version == null ? new String[0] : version.trim().split("\\.");
        for (int i = 0; i < 3; i++) {
            int part = 0;
            if (i < parts.length) {
                String p = parts[i].trim();
                int end = 0;
                // At most three leading digits are read per segment, so a segment never passes 999
                // and cannot spill into the next one. For example, "1.10a" gives 1, then 10, then
                // 0, which is 1010000, and a segment "1234" is read as 123.
                while (end < p.length() && end < 3 && Character.isDigit(p.charAt(end))) {
                    end++;
                }
                if (end > 0) {
                    part = Integer.parseInt(p.substring(0, end));
                }
            }
            // Each step moves the value three decimal places left. For "1.2.3" the value goes 1,
            // then 1002, then 1002003, and the largest result, 999999999, still fits in an int.
            value = value * 1000 + part;
        }
        return value;
    }

    /**
     * 密码加密后再提交
     */
    public static String getMD5Pass(String password) {
        return MD5.MD5Encode(password);
    }

    /**
     * 手机号：1 开头、第二位 3-9 的 11 位数字
     */
    public static boolean checkPhone(String phone) {
        // matches needs the whole string to match. "13800138000" passes, while "12345678901" fails
        // because its second digit is 2.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 密码：6-16 位字母或数字
     */
    public static boolean checkPwd(String pwd) {
        // Only ASCII letters and digits count, so a password with any other character fails.
        return pwd != null && pwd.matches("^[A-Za-z0-9]{6,16}$");
    }

    /**
     * 只含字母和数字
     */
    public static boolean checkStringAndNum(String str) {
        return str != null && str.matches("^[A-Za-z0-9]+$");
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For 10dp at
        // density 2.75, 27.5 + 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 广告条高度：屏幕宽度的 2/5（广告图按 750x300 的比例）
     */
    public static int getBannerHeight(Context context) {
        // The multiplication comes before the integer division. A width of 1080 gives 432, and any
        // remainder is dropped.
        return getScreenWidth(context) * 2 / 5;
    }

    /**
     * 金额保留两位小数（四舍五入），如 "12.5" 得 "12.50"；null、空串或非数字按 0 计
     */
    public static String formatMoney(String money) {
        // Rounds half up, so "2.005" gives "2.01". toPlainString never uses exponent notation.
        return toDecimal(money).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatMoney(double money) {
        // BigDecimal.valueOf goes through the double's shortest decimal text. So 2.675 becomes
        // "2.675" and rounds to "2.68", rather than rounding the binary value just below it.
        return BigDecimal.valueOf(money).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 带货币符号的金额文字（text_money_format），如 "¥12.50"
     */
    public static String getFormatMoney(Context context, String money) {
        return context.getString(R.string.text_money_format, formatMoney(money));
    }

    /**
     * 积分文字（promotion_integral_lable）
     */
    public static String getFormatIntegral(Context context, long integral) {
        return context.getString(R.string.promotion_integral_lable, integral);
    }

    /**
     * 数量文字（text_number_format）
     */
    public static String getFormatQuantity(Context context, String quantity) {
        return context.getString(R.string.text_number_format, quantity);
    }

    public static BigDecimal bigDecimaMultiply(String v1, String v2) {
        // No rounding is applied, and the result's scale is the sum of the two scales.
        return toDecimal(v1).multiply(toDecimal(v2));
    }

    /**
     * 精确乘法，如 "2.5" × "4" 得 "10.0"
     */
    public static String bigDecimaMultiplyForStr(String v1, String v2) {
        return bigDecimaMultiply(v1, v2).toPlainString();
    }

    /**
     * 精确减法
     */
    public static String bigDecimaSubForStr(String v1, String v2) {
        // There is no rounding. A blank operand counts as zero, so "5" minus "" gives "5".
        return toDecimal(v1).subtract(toDecimal(v2)).toPlainString();
    }

    /**
     * 除法，保留 scale 位小数（四舍五入）；除数为 0 时得 0
     */
    public static String bigDecimaDivideForStr(String v1, String v2, int scale) {
        BigDecimal divisor = toDecimal(v2);
        if (divisor.signum() == 0) {
            // A zero divisor returns zero at the requested scale instead of throwing
            // ArithmeticException. For scale 2 that is "0.00".
            return BigDecimal.ZERO.setScale(scale).toPlainString();
        }
        // "2" divided by "3" at scale 2 gives "0.67".
        return toDecimal(v1).divide(divisor, scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 按格式解析日期，如 parseDateFormat("2017-03-01", "yyyy-MM-dd")
     */
    public static Date parseDateFormat(String date, String pattern) throws ParseException {
        // A new formatter is made on every call, so no SimpleDateFormat is shared between threads.
        // Locale.CHINA fixes how text fields in the pattern are read, whatever the device locale.
        // Parse errors reach the caller.
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
    }

    // null、空串或非数字按 0 计
    private static BigDecimal toDecimal(String value) {
        // The value is trimmed because the BigDecimal constructor rejects surrounding whitespace.
        if (value == null || value.trim().length() == 0) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}

/*
 * Runs the startup version check. updateApp asks the server for release information, parseRusult
 * compares it with the installed version, and when the release is newer an update dialog appears
 * whose positive button creates an UpdateManager to download the package. Every path that does not
 * start a download ends by calling the listener's onFinished, so startup goes on after no network,
 * a request failure, unreadable data, no newer version or a deferred update. The dialog is always
 * uncancelable, and when the forced version is above the installed one the later button is left
 * out.
 */
package calnoren.niustore.service;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;

import calnoren.niustore.R;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.commons.okhttp.AbstractResult;
import calnoren.niustore.commons.okhttp.HttpUtils;
import calnoren.niustore.pojo.UpgradeInfo;

public class SyncDataProcess {

    final ExecutorService exec = Executors.newFixedThreadPool(3);

    private boolean isTimeOut = true;

    /**
     * appInfo is replaced on each successful parse. updateManager stays null until the user
     * accepts an update, and downloadApkThread depends on that.
     */
    UpgradeInfo appInfo = null;
    UpdateManager updateManager = null;

    private OnStartupListener onStartupListener;

    private Context context;

    private CountDownLatch countDownLatch;

    private Gson gson;

    public SyncDataProcess(Context context) {
        this.context = context;
        // The latch starts at seven, and nothing in this class counts it down, so its use rests
        // with whoever obtains it through getCountDownLatch.
        countDownLatch = new CountDownLatch(7);
        gson = new Gson();
    }

    public CountDownLatch getCountDownLatch() {
        return countDownLatch;
    }

    /**
     * Message code 1 forwards to onFinished of the listener field; every other code is ignored.
     */
    private Handler deleteFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    onStartupListener.onFinished();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 检测是否有需要更新的版本信息
     *
     * @param onStartupListener
     */
    public void updateApp(final OnStartupListener onStartupListener) {
        // Without a network the check is skipped and the listener, if present, is told to
        // continue.
        if (!Utils.checkNetWork(context)) {
            if (onStartupListener != null)
                onStartupListener.onFinished();
        } else {
            // No parameters are sent. The response is handled through the String overload of
            // onResponse, so parseRusult receives the raw body.
            HttpUtils.post(HttpUtils.ACTION.UPDATEAPP, null, new AbstractResult(context) {
                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                @Override
                public void onAfter() {
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    if (onStartupListener != null)
                        onStartupListener.onFinished();
                }

                @Override
                public void onResponse(String rs) {
                    parseRusult(rs, onStartupListener);
                }
            }, true);
        }
    }

    private void parseRusult(String json, final OnStartupListener onStartupListener) {
        JsonObject retData = null;
        try {
            // The body must be a JSON object holding an object under retData. Any parse error or
            // wrong shape ends the check with onFinished.
            retData = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("retData");
        } catch (Exception e) {
            if (onStartupListener != null)
                onStartupListener.onFinished();
            return;
        }
        try {
            appInfo = new UpgradeInfo();
            // All three version fields are required: a missing one makes get return null and the
            // chained call throw, which also ends the check.
            appInfo.setReleasedVersion(retData.get("releasedVersion").getAsString());
            appInfo.setApkUrl(retData.get("apkUrl").getAsString());
            appInfo.setForceVersion(retData.get("forceVersion").getAsString());
        } catch (Exception e) {
            e.printStackTrace();
            if (onStartupListener != null)
                onStartupListener.onFinished();
            return;
        }

        // Versions are compared as numbers: the released version's code against
        // Utils.versionToValue of the installed version name. An equal or lower value skips the
        // dialog.
        if (appInfo.getReleasedVersionCode() > Utils.versionToValue(AppCache.getInstance()
                .getAppInfo().getVersionLocalname())) {
            String content = context.getString(R.string.msg_app_update);
            AlertDialog.Builder bd = new AlertDialog.Builder(context);
            bd.setTitle(R.string.text_app_update);
            bd.setMessage(content);

            //设置正面按钮
            bd.setPositiveButton(R.string.text_update_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The package file name is the text after the last slash of apkUrl, so a URL
                    // ending in /n.apk gives n.apk. A URL without the http prefix, such as one
                    // starting with two slashes, gets https: prepended.
                    int index = appInfo.getApkUrl().lastIndexOf("/");
                    String apkname = appInfo.getApkUrl().substring(index + 1);
                    String path = appInfo.getApkUrl();
                    if(!path.startsWith("http"))
                        path = "https:" + path;
                    updateManager = new UpdateManager(context, apkname, path, onStartupListener, appInfo );
                    updateManager.showDownloadDialog();
                }
            });
            // Back and outside touches cannot dismiss the dialog, so the user has to choose a
            // button.
            bd.setCancelable(false);
            // forceUpdate is always set to "1" or "0" here, from a second numeric comparison
            // against the forced version, so the null check below never sees null.
            if (appInfo.getForceVersionCode() > Utils.versionToValue(AppCache.getInstance().getAppInfo().getVersionLocalname()))
                appInfo.setForceUpdate("1");
            else
                appInfo.setForceUpdate("0");
            if (appInfo.getForceUpdate() != null && appInfo.getForceUpdate().equals("1")) {
                // 强制更新时,屏蔽搜索键
                bd.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consumes only the search key so it cannot interrupt a forced update;
                        // other keys keep their default handling.
                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        } else {
                            return false; // 默认返回 false
                        }
                    }
                });
            } else {
                // 显示后期更新按钮
                bd.setNegativeButton(R.string.text_update_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        if (onStartupListener != null)
                            onStartupListener.onFinished();
                    }
                });
            }
            AlertDialog dialog = bd.create();
            dialog.show();
            // Dialog buttons are available only after show(), so the colouring has to follow it.
            dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R
                    .color.titleback));
            dialog.getButton(dialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R
                    .color.titleback));
        } else {
            if (onStartupListener != null)
                onStartupListener.onFinished();
        }
    }

    public void downloadApkThread() {
        // Does nothing until the user has accepted an update and updateManager exists.
        if(updateManager!=null)
            updateManager.downloadApkThread();
    }

    public interface OnStartupListener {
        public void onFinished();

        public void onAbort();
    }



}

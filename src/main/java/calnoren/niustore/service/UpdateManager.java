/*
 * Downloads a new APK on a background thread while a non-cancelable progress dialog shows the
 * percentage, then hands the file to the system installer. showDownloadDialog either starts the
 * download or requests storage permission; in the second case, downloadApkThread is left to
 * whoever handles the permission result. The worker thread shares progress, cancelUpdate and
 * apkFile with the main thread, but it only posts message codes to mHandler, which updates the
 * views. Finishing, failing and cancelling all call end(), which reports to the startup listener.
 */
package calnoren.niustore.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import calnoren.niustore.R;
import calnoren.niustore.commons.Constants;
import calnoren.niustore.pojo.UpgradeInfo;

/**
 * 下载新版本 APK：显示下载进度，下载完成后交给系统安装。
 * 下载失败或取消时，强制更新的版本调用 onAbort（不能继续使用旧版本），否则调用 onFinished 继续启动。
 */
public class UpdateManager {

    /**
     * These are the message codes the worker thread posts and that handleMessage switches on.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAILED = 3;

    private Context mContext;

    /**
     * APK 文件名
     */
    private String apkName;

    /**
     * APK 下载地址
     */
    private String apkUrl;

    private SyncDataProcess.OnStartupListener onStartupListener;

    private UpgradeInfo appInfo;

    private AlertDialog mDownloadDialog;

    private ProgressBar mProgress;

    private TextView tvProgress;

    /**
     * 下载进度（百分比）
     */
    private int progress;

    /**
     * volatile, so the worker loop sees the cancel flag that the dialog button sets on the main
     * thread.
     */
    private volatile boolean cancelUpdate;

    private File apkFile;

    /**
     * Bound to the main looper, so view updates posted from the worker run on the UI thread
     * regardless of which thread creates this object.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    mProgress.setProgress(progress);
                    tvProgress.setText(mContext.getString(R.string.text_update_progress, progress));
                    break;
                case DOWNLOAD_FINISH:
                    mDownloadDialog.dismiss();
                    // The installer is launched before end(), so it starts before the listener is
                    // told to finish or abort.
                    installApk();
                    end();
                    break;
                case DOWNLOAD_FAILED:
                    mDownloadDialog.dismiss();
                    Toast.makeText(mContext, R.string.text_update_download_failed, Toast.LENGTH_SHORT).show();
                    end();
                    break;
                default:
                    break;
            }
        }
    };

    public UpdateManager(Context context, String apkName, String apkUrl,
                         SyncDataProcess.OnStartupListener onStartupListener, UpgradeInfo appInfo) {
        this.mContext = context;
        this.apkName = apkName;
        this.apkUrl = apkUrl;
        this.onStartupListener = onStartupListener;
        this.appInfo = appInfo;
    }

    /**
     * 显示下载进度框并开始下载
     */
    public void showDownloadDialog() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_update_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.pbUpdate);
        tvProgress = (TextView) v.findViewById(R.id.tvUpdateProgress);
        tvProgress.setText(mContext.getString(R.string.text_update_progress, 0));

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.text_update_downloading);
        builder.setView(v);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.text_update_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 下载线程看到标志后停止并删除未完成的文件
                cancelUpdate = true;
                // Once cancelUpdate is set, the worker skips DOWNLOAD_FAILED, so a cancel is
                // reported through this call.
                end();
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();

        // 没有存储权限时先申请，StartupActivity 在 onRequestPermissionsResult 中开始下载
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // mContext must be an Activity here, or the cast throws ClassCastException.
            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_EXTERNAL_STORAGE);
        } else {
            downloadApkThread();
        }
    }

    /**
     * 在后台线程下载 APK，保存到应用的下载目录
     */
    public void downloadApkThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // getExternalFilesDir can return null when storage is unavailable; the
                    // resulting exception is caught below and reported as a failed download.
                    File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    dir.mkdirs();
                    apkFile = new File(dir, apkName);

                    conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    // Any reply other than 200 is turned into an IOException, so it takes the same
                    // failure path as a network error.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    // getContentLength returns -1 when the size is unknown, and the percentage
                    // then stays at 0.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    OutputStream fos = new FileOutputStream(apkFile);
                    try {
                        int count = 0;
                        byte[] buf = new byte[8192];
                        int numread;
                        // cancelUpdate is checked before each read, so the copy stops within one 8
                        // KB buffer after a cancel.
                        while (!cancelUpdate && (numread = is.read(buf)) != -1) {
                            fos.write(buf, 0, numread);
                            count += numread;
                            // The percentage is computed in long because the product can overflow
                            // int. For example, 30,000,000 of 60,000,000 bytes gives 3,000,000,000
                            // before dividing, then 50.
                            int p = length > 0 ? (int) (count * 100L / length) : 0;
                            // A message is posted only when the whole percentage changes, so at
                            // most 100 progress updates reach the main thread.
                            if (p != progress) {
                                progress = p;
                                mHandler.sendEmptyMessage(DOWNLOAD);
                            }
                        }
                    } finally {
                        fos.close();
                        is.close();
                    }
                    if (cancelUpdate) {
                        // A cancelled download leaves no partial file behind.
                        apkFile.delete();
                    } else {
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!cancelUpdate) {
                        mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 交给系统安装
     */
    private void installApk() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // FileProvider turns the file into a content URI under the authority made of the package
        // name plus .fileprovider. That authority must match a provider declared by the app, or
        // getUriForFile throws.
        i.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkFile),
                "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets the
        // installer open the content URI.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(i);
    }

    /**
     * 更新结束：强制更新时退出，否则继续启动
     */
    private void end() {
        if (onStartupListener == null) {
            return;
        }
        // A forced update is marked by the string "1"; any other value, including null, lets
        // startup continue.
        if ("1".equals(appInfo.getForceUpdate())) {
            onStartupListener.onAbort();
        } else {
            onStartupListener.onFinished();
        }
    }
}

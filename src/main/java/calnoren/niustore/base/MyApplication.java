/*
 * Application subclass that, at process start, stores the application context and itself in static
 * fields. It also caches the installed version name and code in AppCache as an AppInfo. It keeps a
 * static list of BaseActivity objects in push order, and entries enter it only through
 * pushActivity. The navigation helpers walk that list and close screens with finishThis. It also
 * holds the session's UserBean.
 */
package calnoren.niustore.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.LinkedList;
import java.util.List;

import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.AppInfo;
import calnoren.niustore.pojo.UserBean;

public class MyApplication extends Application {

    private static Context context;

    private static MyApplication instance;

    private static List<BaseActivity> activityList = new LinkedList<BaseActivity>();

    private UserBean userBean;

    /**
     * 获取MyApplication实例
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        init();
        // Set after init, so getInstance returns null while init runs; init itself uses only this.
        instance = this;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 初始化app信息
     */
    private void init() {

        PackageManager manager = getPackageManager();
        try {
            // Flag 0 asks for no extra package data beyond the basic fields read below.
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            AppInfo appInfo = new AppInfo();
            String version = info.versionName;
            int versionCode = info.versionCode;
            appInfo.setVersionLocalname(version);
            // Widens the int code to Long for AppInfo, so 3 becomes 3L.
            appInfo.setVersionLocalcode((long) versionCode);
            AppCache.getInstance().setAppInfo(appInfo);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 关闭curActivity界面之前的界面。
     *
     * @param curActivity
     */
    public void clearPreActivity(BaseActivity curActivity) {
        // Finishes entries from the bottom of the list until it meets curActivity by identity; the
        // entries stay in the list. If curActivity is absent, every entry is finished. With [A, B,
        // C] and B, only A is finished.
        if (activityList != null && activityList.size() > 0) {
            for (int i = 0; i < activityList.size(); i++) {
                // 到达当前界面, 它本身不关闭
                if (activityList.get(i) == curActivity) {
                    // 已经关闭所有界面
                    break;
                }

                activityList.get(i).finishThis();
            }
        }
    }

    /**
     * 把Activity压入栈
     */
    public void pushActivity(BaseActivity curActivity) {
        activityList.add(curActivity);
    }

    /**
     * 从堆栈顶关闭一个Activity界面
     */
    public void popTopActivity() {
        if (activityList.size() > 0) {
            // Finishes the newest entry, then removes it; an empty list does nothing.
            activityList.get(activityList.size() - 1).finishThis();
            activityList.remove(activityList.size() - 1);
        }
    }

    /**
     * 关闭某个界面,并且把它移除
     *
     * @param activityClass 需要移除的界面类
     */
    public void removeActivity(Class<?> activityClass) {
        // Matches the exact class only, so a subclass of activityClass is not matched. Only the
        // first match is handled, and returning right after the removal stops the loop from
        // walking the changed list.
        for (BaseActivity activity : activityList) {
            if (activity.getClass().equals(activityClass)) {
                activity.finishThis();
                activityList.remove(activity);
                return;
            }
        }
    }

}

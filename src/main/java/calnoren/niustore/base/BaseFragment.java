/*
 * Fragment counterpart of BaseActivity, without title or back handling. The LoadingDialog is built
 * in onAttach, when getActivity can supply a context, and the toasts use the host activity.
 */
package calnoren.niustore.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import calnoren.niustore.commons.StringUtils;
import calnoren.niustore.view.LoadingDialog;

public abstract class BaseFragment extends Fragment {

    private LoadingDialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        initProgressDialog();
    }

    public void showToast(String msg) {
        // Unlike BaseActivity, the literal text "null" is still shown.
        if (StringUtils.isNotEmpty(msg))
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int msgId) {
        Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
    }

    public void initProgressDialog() {

        loadingDialog = new LoadingDialog(getActivity());
    }

    public void showProgressDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void showProgressDialogForUnCancel() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            // The cancel flag stays off for later showProgressDialog calls, because nothing here
            // sets it back.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}

/*
 * A search entry screen that keeps a list of past searches and opens GoodsListActivity with the
 * chosen text. History lives in shared preferences under search_history as one string joined by
 * the marker @#@_. onResume splits that string into historyList and draws one row per entry, and
 * saveHistory joins the list back. Rows carry their list index as a tag, and each removal rebuilds
 * every row so the tags match the list again. History is written out on hardware back, on the back
 * control, and before each search.
 */
package calnoren.niustore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.SharedPreferenceUtil;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.view.ClearEditText;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    MyHandler myHandler = null;

    /**
     * Stays null until stored history with at least one entry has been loaded.
     */
    private List<String> historyList;
    private ClearEditText searchTxtEdit;
    private LinearLayout llTopContain2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);

        myHandler = new MyHandler();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume, so history saved before opening the results screen shows again
        // on return.
        String historyData= SharedPreferenceUtil.getString(this, "search_history", "");
        historyListSearch(historyData);
    }

    private void historyListSearch (String historyData) {

        if(historyData != null && !"".equals(historyData)) {
            // An empty stored string is skipped above, so split always gets text; for example,
            // "shoes@#@_rice" yields two entries.
            String[] historyArray = historyData.split("@#@_");
            if(historyArray != null && historyArray.length > 0) {
                historyList = new ArrayList<String>();
                for(int i=0;i<historyArray.length;i++) {
                    historyList.add(historyArray[i]);
                }

                loadHistoryData();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Hardware back saves history before the key is passed on.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            saveHistory();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private void saveHistory() {

        // A null or empty list is saved as an empty string, which the loader skips, so clearing
        // all entries persists.
        if(historyList != null && historyList.size() > 0) {
            String result="";

            // Puts the marker between entries; for example, a, b, c becomes a@#@_b@#@_c.
            for(int i=0;i<historyList.size();i++) {

                if(i == 0) {
                    result = historyList.get(i);
                } else {
                    result += "@#@_" + historyList.get(i);
                }
            }

            SharedPreferenceUtil.putString(this, "search_history", result);

        } else {
            SharedPreferenceUtil.putString(this, "search_history", "");
        }
    }

    private void initView() {
        ImageView ivClearAll = (ImageView)findViewById(R.id.ivClearAll);
        ivClearAll.setOnClickListener(this);

        View llRight = findViewById(R.id.llRight);
        llRight.setOnClickListener(this);

        View llBack = findViewById(R.id.llBack);
        llBack.setOnClickListener(this);

        llTopContain2 = (LinearLayout)findViewById(R.id.llTopContain2);

        searchTxtEdit = (ClearEditText)findViewById(R.id.et_goods_search);

        searchTxtEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Reacts only when Enter is released, so one press gives one search; returning
                // false leaves the event to the default handling.
                if(event.getAction() == KeyEvent.ACTION_UP &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {

                    doSearch();
                }
                return false;
            }

        });
    }

    class ViewHolder {
        public TextView textView;
        public ImageView ivClose;
    }

    private void loadHistoryData() {
        // Old rows are cleared first so repeated loads do not duplicate entries.
        llTopContain2.removeAllViews();
        if(historyList == null || historyList.size() == 0) {
            return;
        }

        for(int i=0;i<historyList.size();i++) {
            ViewGroup contain = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.list_history_search_item, null);

            TextView textView = (TextView)contain.findViewById(R.id.tvProductName);

            ImageView ivClose = (ImageView)contain.findViewById(R.id.ivClose);

            textView.setText(historyList.get(i));
            // The same index is stored on both the text and its close icon, linking each to its
            // historyList position.
            textView.setTag(i);
            ivClose.setTag(i);
            textView.setOnClickListener(this);
            ivClose.setOnClickListener(this);

            llTopContain2.addView(contain);
        }
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.ivClose) {
            // The tag is unboxed to int, so remove uses the index overload and deletes by
            // position, not by value.
            int idx = (Integer)v.getTag();
            historyList.remove(idx);
            // Redrawing reassigns tags 0 to n-1, keeping every index valid after the removal.
            loadHistoryData();
        } else if (v.getId() == R.id.ivClearAll) {
            if(historyList == null || historyList.size() == 0) {
                return;
            } else {
                historyList.clear();
                loadHistoryData();
            }
        } else if (v.getId() == R.id.tvProductName) {
            // History is saved before leaving for the results screen.
            saveHistory();
            int idx = (Integer)v.getTag();
            String info = historyList.get(idx);
            gotoSearch(info);
        } else if (v.getId() == R.id.llRight) {
            doSearch();
        } else if (v.getId() == R.id.llBack) {
            saveHistory();
            finishThis();
        }
    }

    private void doSearch() {
        saveHistory();
        String str = searchTxtEdit.getText().toString();
        // An empty query only shows a toast; history was already saved just above.
        if(str.equals("")) {
            showToast(R.string.text_search_input);
        } else {
            gotoSearch(str);
        }
    }

    /**
     * The query travels as the searchContain extra, and this screen stays underneath the results.
     */
    private void gotoSearch(String info) {
        Intent i = new Intent(this, GoodsListActivity.class);
        i.putExtra("searchContain", info);
        startActivity(i);
    }

    /**
     * Shows a toast for parse failure, data failure and submit integral failure; other codes are
     * ignored.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();

            switch (msg.what) {
                case BaseService.GET_DATA_PARSE_FAILD:
                    showToast(R.string.msg_data_parser_faild);
                    break;
                case BaseService.GET_DATA_FAILD:
                    showToast(data.getString("msg"));
                    break;
                case BaseService.SUBMIT_INTEGRAL_FAILD:
                    showToast(data.getString("msg"));
                    break;
                default:
                    break;
            }
        }
    }

}

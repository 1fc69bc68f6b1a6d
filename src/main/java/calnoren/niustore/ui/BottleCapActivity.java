/*
 * Shows a list of integral goods, one inflated row per item, each with a picture, a name and a
 * NumberView whose changes are written back into that goods entry as its quantity. initViews
 * renders at once through loadRemoteData; goodsList is still null then, so it becomes an empty
 * list and no rows appear. Rows are added when the handler receives GET_DATA_SUCCESS, which
 * replaces goodsList with the message object and renders again.
 */
package calnoren.niustore.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.pojo.IntegralGoods;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.view.NumberView;

public class BottleCapActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parent that every goods row is appended to; it is assigned in initViews before any rendering
     * runs.
     */
    ViewGroup llContain;
    /**
     * Goods behind the rows; null until the first render or a successful load, and the NumberView
     * callbacks index into it.
     */
    List<IntegralGoods> goodsList=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottle_cap);
        initViews();
    }

    private void initViews() {
        llContain = (ViewGroup) findViewById(R.id.llContain);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        Button btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        // 加载远程数据
        loadRemoteData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back image acts here; btnNext and any other view fall to the default branch and
        // do nothing.
        switch (id) {
            case R.id.ivBack:
                finishThis();
                break;
            default:
                break;
        }
    }

    private void loadRemoteData() {
        loadedRemoteData();
    }

    /**
     * Inflates one row per entry in goodsList and appends it to llContain without removing rows
     * that are already there.
     */
    private void loadedRemoteData() {
        if (goodsList == null)
            goodsList = new ArrayList<IntegralGoods>();
        for (int i = 0; i < goodsList.size(); i++) {
            IntegralGoods goods = goodsList.get(i);

            ViewHolder viewHolder = new ViewHolder();
            View view = LayoutInflater.from(this).inflate(R.layout.list_bottle_cap_item, null);
            viewHolder.ivAd = (ImageView) view.findViewById(R.id.ivAd);
            viewHolder.tvProductName = (TextView) view.findViewById(R.id.tvProductName);
            viewHolder.nvQuantity = (NumberView) view.findViewById(R.id.nvQuantity);
            // The row index is stored as the tag so the shared callback can find which goods entry
            // to update; for the third row the tag is 2 and a change goes to goodsList.get(2).
            viewHolder.nvQuantity.setTag(i);
            Picasso.with(this).load(goods.getPicture()).into(viewHolder.ivAd);
            viewHolder.tvProductName.setText(goods.getName());
            llContain.addView(view);
            viewHolder.nvQuantity.setNumberExecuteEvent(new NumberView.NumberExecuteEvent() {

                @Override
                public void onNumberChanger(View v) {
                    int posi = (Integer) v.getTag();
                    NumberView nView = (NumberView) v;
                    // Quantity is kept as a string, so a count of 4 is stored as "4".
                    goodsList.get(posi).setQuantity(String.valueOf(nView.getCurNumber()));
                }
            });

        }

    }

    private void doModiPasswordOk() {
        showToast(R.string.text_find_pwd_success);
        finishThis();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            dismissProgressDialog();
            switch (msg.what) {
                case BaseService.NO_INTERNET:
                    showToast(data.getString("msg"));
                    break;
                case BaseService.GET_DATA_SUCCESS:// 数据加载成功
                    // msg.obj is cast unchecked, so it must really hold IntegralGoods or reading
                    // an element in loadedRemoteData throws.
                    goodsList = (List<IntegralGoods>) msg.obj;
                    loadedRemoteData();

                    break;
                case BaseService.GET_DATA_FAILD:
                    showToast(data.getString("msg"));
                    break;

                default:
                    break;
            }
        }
    };

    class ViewHolder {
        ImageView ivAd;
        TextView tvProductName;
        NumberView nvQuantity;
    }
}

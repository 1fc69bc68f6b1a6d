/*
 * Shows two message headers, one for system messages and one for promotions, each with its latest
 * date, content and an unread-count badge. On every resume, loadRemoteData sends two
 * MessageService requests, each carrying the readTime last saved in SharedPreferences. Both
 * replies come back through one handler, which fills the matching section. Tapping a section saves
 * the readTime the server sent in that section's header and opens its full list, so the next load
 * sends that time back.
 */
package calnoren.niustore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.SharedPreferenceUtil;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.MessageService;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
    TextView tvDate, tvDate2;
    TextView tvContent, tvContent2;
    TextView tvMsgNum, tvMsgNum2;

    ImageView ivBack;
    MessageService service;
    /**
     * Latest system message header from the server, read by the keys createTime, content,
     * noReadCount and readTime; null until the first successful reply, like promotionMap.
     */
    HashMap<String, String> messageMap;
    HashMap<String, String> promotionMap;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message_index);
		super.onCreate(savedInstanceState);

		initEnv();

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadRemoteData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initEnv() {
		service = MessageService.getInstance(MessageActivity.this);
	}

	private void initView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishThis();
            }
        });

        tvDate = (TextView) findViewById(R.id.tvDate);
        tvDate2 = (TextView) findViewById(R.id.tvDate2);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvContent2 = (TextView) findViewById(R.id.tvContent2);
        
        tvMsgNum = (TextView) findViewById(R.id.tvMsgNum);
        tvMsgNum2 = (TextView) findViewById(R.id.tvMsgNum2);
        
        View llPromotion = findViewById(R.id.llPromotion);
        llPromotion.setOnClickListener(this);
        
        View llSysMsg = findViewById(R.id.llSysMsg);
        llSysMsg.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
	    // readTime is saved only if a header has been received; otherwise the stored time stays as
	    // it was.
	    if (v.getId() == R.id.llSysMsg) {
	        // 系统消息
	        if (messageMap != null)  {
	            SharedPreferenceUtil.putString(this, "message_query_lasttime", messageMap.get("readTime"));
	        }
	        
            Intent i = new Intent(this, SystemMessageListActivity.class);
            startActivity(i);
            
        } else if (v.getId() == R.id.llPromotion) {
            // 优惠促销
            if (promotionMap != null)  {
                SharedPreferenceUtil.putString(this, "promotion_query_lasttime", promotionMap.get("readTime"));
            }
                
            Intent i = new Intent(this, PromotionListActivity.class);
            startActivity(i);
        }
	}

    /**
     * Both requests go out at once, so whichever reply arrives first closes the shared progress
     * dialog, even while the other is pending. A readTime that was never saved is sent as an empty
     * string.
     */
    public void loadRemoteData() {
        showProgressDialog();

        String readTime = SharedPreferenceUtil.getString(this, "message_query_lasttime", "");
        Map<String, String> params = new TreeMap<String, String>();
        params.put("readTime", readTime);
        service.getMessageead(params, handler);
        
        readTime = SharedPreferenceUtil.getString(this, "promotion_query_lasttime", "");
        Map<String, String> promotionParams = new TreeMap<String, String>();
        promotionParams.put("readTime", readTime);
        service.getNewPromotionNum(promotionParams, handler);
    }

    private void loadedRemoteData() {
        if (messageMap != null)  {
            String createTime = messageMap.get("createTime");
            if (createTime != null && !createTime.equals("")) {
                // Keeps only the text before the first space, so a value "day time" is shown as
                // "day".
                tvDate.setText(createTime.split(" ")[0]);
            }
            // Content is set even when null or empty, which the promotion section does not do.
            tvContent.setText(messageMap.get("content"));
            
            String count = messageMap.get("noReadCount");
            // Only the exact string "0" hides the badge; any other value leaves it visible and is
            // written as its text.
            if ("0".equals(count)) {
                tvMsgNum.setVisibility(View.GONE);
            } else {
                tvMsgNum.setVisibility(View.VISIBLE);
            }
            
            tvMsgNum.setText(count);
        }
    }
    
    private void loadedPromotionData() {
        if (promotionMap != null)  {
            String createTime = promotionMap.get("createTime");
            if (createTime != null && !createTime.equals("")) {
                tvDate2.setText(createTime.split(" ")[0]);
            }
            String content = promotionMap.get("content");
            // Unlike the system section, an empty promotion content leaves the earlier text in
            // place.
            if (content != null && !content.equals("")) {
                tvContent2.setText(promotionMap.get("content"));
            }
            
            String count = promotionMap.get("noReadCount");
            if ("0".equals(count)) {
                tvMsgNum2.setVisibility(View.GONE);
            } else {
                tvMsgNum2.setVisibility(View.VISIBLE);
            }
            
            tvMsgNum2.setText(count);
        }
    }
    

    /**
     * The dialog is closed on every message. Success cases store the map from msg.obj and refresh
     * their section; failure and no-network cases show the server's msg text as a toast.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            dismissProgressDialog();

            switch (msg.what) {
            case BaseService.GET_MESSAGE_HEAD_SUCCESS: // 系统消息获取成功
            {
                messageMap = (HashMap<String, String>) msg.obj;
                loadedRemoteData();
                dismissProgressDialog();
                break;
            }

            case BaseService.NO_INTERNET: { // 连接失败
                dismissProgressDialog();
                showToast(data.getString("msg"));
                break;
            }

            case BaseService.GET_MESSAGE_HEAD_FAILD: { // 系统消息获取失败
                dismissProgressDialog();
                showToast(data.getString("msg"));
                break;
            }
            case BaseService.GET_NEW_PROMOTION_HEAD_SUCCESS: // 促销消息获取成功
            {
                promotionMap = (HashMap<String, String>) msg.obj;
                loadedPromotionData();
                dismissProgressDialog();
                break;
            }
            case BaseService.GET_NEW_PROMOTION_HEAD_FAILD: { // 促销消息获取失败
                dismissProgressDialog();
                showToast(data.getString("msg"));
                break;
            }
            }
        }
    };

    
}

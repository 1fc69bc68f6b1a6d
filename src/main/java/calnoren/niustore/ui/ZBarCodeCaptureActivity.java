/*
 * Shows a ZBar camera scanner and returns the first decoded barcode to the screen that started it.
 * The camera runs only between onResume and onPause. handleResult puts the decoded text into the
 * "result" extra, sets Constants.GOODSSCANNER_RESULTCODE and finishes.
 */
package calnoren.niustore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.Constants;

/**
 * 扫描条形码. Started for result with Constants.GOODSSCANNER_REQUESTCODE; the scanned text goes
 * back under the extra "result" with Constants.GOODSSCANNER_RESULTCODE.
 */
public class ZBarCodeCaptureActivity extends BaseActivity implements ZBarScannerView.ResultHandler {

    private ZBarScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zbar_capture);
        mScannerView = (ZBarScannerView) findViewById(R.id.scannerView);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThis();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again on every resume, before the camera starts, so a decode after
        // coming back to this screen still reaches handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Intent intent = new Intent();
        intent.putExtra("result", rawResult.getContents());
        // The result code is this constant rather than RESULT_OK, so the caller must compare
        // against it.
        setResult(Constants.GOODSSCANNER_RESULTCODE, intent);
        finish();
    }
}

package calnoren.niustore.ui;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The capture screen that HomePageFragment hands to IntentIntegrator.setCaptureActivity.
 */
public class BarCodeCaptureActivity extends CaptureActivity {
}

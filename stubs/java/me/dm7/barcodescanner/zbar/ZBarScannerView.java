// Stand-in for me.dm7.barcodescanner.zbar.ZBarScannerView (barcodescanner zbar 1.9.8). The real
// view opens the camera and decodes frames with native zbar libraries built for phones; this one
// has no camera. It keeps the members the app calls (setResultHandler, startCamera, stopCamera;
// a result goes to the handler once, then delivery pauses) and receives the scanned text from
// whoever hands it over through deliver(String). It draws the viewfinder frame from the
// library's resources.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;
    private boolean mPreviewing;
    private boolean mShouldScaleToFill = true;
    private final Paint mPaint = new Paint();

    public ZBarScannerView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public ZBarScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setWillNotDraw(false);
        TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet,
                R.styleable.BarcodeScannerView, 0, 0);
        try {
            mShouldScaleToFill = a.getBoolean(R.styleable.BarcodeScannerView_shouldScaleToFill, true);
        } finally {
            a.recycle();
        }
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
        mPreviewing = true;
        invalidate();
    }

    public void stopCamera() {
        mPreviewing = false;
        invalidate();
    }

    /**
     * Hands a scanned text to the view, as a decoded camera frame would. It reaches the handler
     * only while the camera is started and a handler is set; as in the real view, the handler is
     * then cleared and the preview paused.
     *
     * @return whether the text was delivered
     */
    public boolean deliver(String contents) {
        if (!mPreviewing || mResultHandler == null) {
            return false;
        }
        ResultHandler handler = mResultHandler;
        mResultHandler = null;
        mPreviewing = false;
        handler.handleResult(new Result(contents));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The preview area: the whole view when scaling to fill, otherwise a 4:3 camera frame
        // kept at its aspect ratio and centred. Without a camera it stays dark.
        Rect preview = new Rect(0, 0, width, height);
        if (!mShouldScaleToFill) {
            int pw = Math.min(width, height * 3 / 4);
            int ph = Math.min(height, width * 4 / 3);
            preview.set((width - pw) / 2, (height - ph) / 2, (width + pw) / 2, (height + ph) / 2);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFF000000);
        canvas.drawRect(preview, mPaint);

        // The framing square in the middle, with the mask around it.
        int side = Math.min(preview.width(), preview.height()) * 5 / 8;
        int left = preview.centerX() - side / 2;
        int top = preview.centerY() - side / 2;
        Rect frame = new Rect(left, top, left + side, top + side);
        mPaint.setColor(getResources().getColor(R.color.viewfinder_mask));
        canvas.drawRect(preview.left, preview.top, preview.right, frame.top, mPaint);
        canvas.drawRect(preview.left, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, preview.right, frame.bottom, mPaint);
        canvas.drawRect(preview.left, frame.bottom, preview.right, preview.bottom, mPaint);

        // The four corner marks.
        int len = getResources().getInteger(R.integer.viewfinder_border_length);
        mPaint.setColor(getResources().getColor(R.color.viewfinder_border));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getResources().getInteger(R.integer.viewfinder_border_width));
        canvas.drawLine(frame.left, frame.top, frame.left + len, frame.top, mPaint);
        canvas.drawLine(frame.left, frame.top, frame.left, frame.top + len, mPaint);
        canvas.drawLine(frame.right, frame.top, frame.right - len, frame.top, mPaint);
        canvas.drawLine(frame.right, frame.top, frame.right, frame.top + len, mPaint);
        canvas.drawLine(frame.left, frame.bottom, frame.left + len, frame.bottom, mPaint);
        canvas.drawLine(frame.left, frame.bottom, frame.left, frame.bottom - len, mPaint);
        canvas.drawLine(frame.right, frame.bottom, frame.right - len, frame.bottom, mPaint);
        canvas.drawLine(frame.right, frame.bottom, frame.right, frame.bottom - len, mPaint);

        // The laser line across the middle while the camera is on.
        if (mPreviewing) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(getResources().getColor(R.color.viewfinder_laser));
            int middle = frame.centerY();
            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, mPaint);
        }
    }
}

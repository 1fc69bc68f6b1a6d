// Stand-in for me.dm7.barcodescanner.zbar.Result (barcodescanner zbar 1.9.8): the decoded barcode
// text that ZBarScannerView hands to its ResultHandler. Only the members the app uses.
package me.dm7.barcodescanner.zbar;

public class Result {
    private String mContents;

    public Result(String contents) {
        mContents = contents;
    }

    public String getContents() {
        return mContents;
    }
}

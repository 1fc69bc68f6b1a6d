package me.dm7.barcodescanner.zbar;

public final class R {
    /**
     * Attributes that can be used with a BarcodeScannerView.
     * <p>Includes the following attributes:</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #BarcodeScannerView_shouldScaleToFill me.dm7.barcodescanner.zbar:shouldScaleToFill}</code></td><td></td></tr>
     * </table>
     * @see #BarcodeScannerView_shouldScaleToFill
     */
    public static final class styleable {
        public static final int[] BarcodeScannerView = {
                0x7f0100a4
        };
        /**
         * <p>This symbol is the offset where the {@link me.dm7.barcodescanner.zbar.R.attr#shouldScaleToFill}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         *
         * @attr name me.dm7.barcodescanner.zbar:shouldScaleToFill
        */
        public static final int BarcodeScannerView_shouldScaleToFill = 0;
    }
    public static final class integer {
        public static final int viewfinder_border_length = 0x7f0b0000;
        public static final int viewfinder_border_width = 0x7f0b0001;
    }
    public static final class color {
        public static final int viewfinder_border = 0x7f0e0070;
        public static final int viewfinder_laser = 0x7f0e0071;
        public static final int viewfinder_mask = 0x7f0e0072;
    }
    public static final class attr {
        public static final int shouldScaleToFill = 0x7f0100a4;
    }
}

package com.huawei.hms.ml.scan;

/**
 * Stand-in for Huawei scan kit's bitmap options (the kit is not served by a public registry): the
 * colour of the code's dark modules and the margin around it, in modules.
 */
public class HmsBuildBitmapOption {
    public final int bitmapColor;
    public final int bitmapMargin;

    private HmsBuildBitmapOption(Creator creator) {
        bitmapColor = creator.bitmapColor;
        bitmapMargin = creator.bitmapMargin;
    }

    /**
     * The kit's Creator also sets background colour, error correction and a logo; this one does
     * not.
     */
    public static class Creator {
        private int bitmapColor = 0xFF000000;
        private int bitmapMargin = 1;

        public Creator setBitmapColor(int color) {
            bitmapColor = color;
            return this;
        }

        public Creator setBitmapMargin(int margin) {
            bitmapMargin = margin;
            return this;
        }

        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption(this);
        }
    }
}

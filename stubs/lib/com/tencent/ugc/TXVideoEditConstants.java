// Stand-in for the UGC SDK's TXVideoEditConstants (com.tencent.ugc), which no registry serves.
package com.tencent.ugc;

import android.graphics.Bitmap;

public class TXVideoEditConstants {
    public static class TXVideoInfo {
        public Bitmap coverImage;
        public long duration; // ms
    }
}

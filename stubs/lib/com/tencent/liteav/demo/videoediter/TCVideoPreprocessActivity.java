// Stand-in for the UGC demo module's video editor (com.tencent.liteav.demo.videoediter), which no registry serves:
// the trimming engine can't be had, so it closes without reporting an edited video.
package com.tencent.liteav.demo.videoediter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class TCVideoPreprocessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "视频剪辑不可用", Toast.LENGTH_SHORT).show();
        finish();
    }
}

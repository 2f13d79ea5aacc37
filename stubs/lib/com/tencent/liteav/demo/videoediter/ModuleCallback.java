// Stand-in for the UGC demo module's ModuleCallback (com.tencent.liteav.demo.videoediter), which no registry serves:
// the editor stand-in never produces an edited video, so no listener is kept.
package com.tencent.liteav.demo.videoediter;

public class ModuleCallback {
    public interface OnEditorListener {
        void OnCompleteInteraction(String coverPath, String filePath);
    }

    public static void setOnEditorListener(OnEditorListener listener, long maxDuration) {
    }
}

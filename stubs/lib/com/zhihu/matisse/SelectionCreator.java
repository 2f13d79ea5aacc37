// Stand-in for the Matisse library (com.zhihu.matisse): the picker's options, collected into the intent that starts it.
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.Set;

/**
 * The system document picker shows and numbers the items itself, so the options about the picker's own grid
 * (single media type, counting, orientation, thumbnail scale, image engine) are accepted and have no effect.
 */
public final class SelectionCreator {
    private final Matisse mMatisse;
    private final Intent mIntent;
    private boolean mCapture;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        mMatisse = matisse;
        ArrayList<String> types = new ArrayList<>();
        for (MimeType type : mimeTypes) {
            types.add(type.toString());
        }
        mIntent = new Intent(matisse.mActivity, MatisseActivity.class)
                .putStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES, types);
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public SelectionCreator theme(int themeId) {
        mIntent.putExtra(MatisseActivity.EXTRA_THEME, themeId);
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        mCapture = enable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    /** Where a camera shot goes: a file under the public Pictures folder, shared through this FileProvider authority. */
    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        mIntent.putExtra(MatisseActivity.EXTRA_CAPTURE_AUTHORITY, captureStrategy.authority);
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        mIntent.putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, maxSelectable);
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public void forResult(int requestCode) {
        if (!mCapture) {
            mIntent.removeExtra(MatisseActivity.EXTRA_CAPTURE_AUTHORITY);
        }
        mMatisse.mActivity.startActivityForResult(mIntent, requestCode);
    }
}

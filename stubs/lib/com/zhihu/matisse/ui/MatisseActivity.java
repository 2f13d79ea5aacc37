// Stand-in for the Matisse library (com.zhihu.matisse): the picker screen, over the system document picker and camera.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;

/**
 * Offers the system document picker (several items of the given MIME types) and, when capture is on, the camera
 * in one chooser, then returns the chosen content Uris and their file paths as Matisse does.
 */
public class MatisseActivity extends Activity {
    public static final String EXTRA_MIME_TYPES = "mime_types";
    public static final String EXTRA_THEME = "theme";
    public static final String EXTRA_MAX_SELECTABLE = "max_selectable";
    public static final String EXTRA_CAPTURE_AUTHORITY = "capture_authority";
    private static final int REQUEST_PICK = 1;

    private File mCaptureFile;
    private Uri mCaptureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getIntent().getIntExtra(EXTRA_THEME, android.R.style.Theme_Translucent_NoTitleBar));
        super.onCreate(savedInstanceState);
        ArrayList<String> types = getIntent().getStringArrayListExtra(EXTRA_MIME_TYPES);
        // Unlike the library, which lists media from the MediaStore in its own grid, this picker
        // takes items from any document provider, so a chosen item may have no file path.
        Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]))
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1) > 1);
        Intent chooser = Intent.createChooser(pick, null);
        String authority = getIntent().getStringExtra(EXTRA_CAPTURE_AUTHORITY);
        if (authority != null) {
            // the app's FileProvider shares Pictures/Matisse under the name "Matisse"
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Matisse");
            dir.mkdirs();
            mCaptureFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            mCaptureUri = FileProvider.getUriForFile(this, authority, mCaptureFile);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        startActivityForResult(chooser, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (mCaptureFile != null && mCaptureFile.length() > 0) {
            uris.add(mCaptureUri);
        }
        int max = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        // The system picker has no limit, so items past the maximum are dropped here without
        // notice, whereas the library's grid refuses to select more than the maximum.
        while (uris.size() > max) {
            uris.remove(uris.size() - 1);
        }
        if (resultCode != RESULT_OK || uris.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<String> paths = new ArrayList<>();
            for (Uri uri : uris) {
                paths.add(uri.equals(mCaptureUri) ? mCaptureFile.getPath() : path(uri));
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris)
                    .putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        }
        finish();
    }

    /** The file behind a MediaStore or media-document Uri, or null. */
    private String path(Uri uri) {
        Uri table = uri;
        String selection = null;
        String[] args = null;
        if (DocumentsContract.isDocumentUri(this, uri) && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            table = MediaStore.Files.getContentUri("external");
            selection = MediaStore.MediaColumns._ID + "=?";
            args = new String[]{DocumentsContract.getDocumentId(uri).split(":")[1]};
        }
        try (Cursor cursor = getContentResolver().query(table, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}

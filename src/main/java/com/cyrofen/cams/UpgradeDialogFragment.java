/*
 * Shows an app-update notice, and on confirmation downloads the new APK and hands it to the system
 * installer, with a browser download as the fallback at each failure point. UpgradeManager
 * supplies the listener through newInstance and the version data through setVersionBean, and both
 * are kept in static fields shared by every instance. onStart opens the notice, and its accept
 * button leads to the storage permission check. A grant starts a background thread that writes the
 * file and posts progress and completion codes to mHandler. mHandler runs them on the thread that
 * built the fragment, where installApk checks the signature before starting the installer.
 */
package com.cyrofen.cams;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cyrofen.cams.helper.MMAlert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpgradeDialogFragment extends DialogFragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Progress dialog built by showDownloadDialog; the download thread dismisses it when it ends,
     * whether the copy finished or failed.
     */
    private Dialog mDownloadDialog;
    /**
     * The update notice currently open; showNoticeDialog cancels it before opening another, and
     * closeFragment dismisses it.
     */
    private AlertDialog mmAlert;
    /**
     * Message codes for mHandler: the download thread posts DOWNLOAD, DOWNLOAD_FINISH and
     * OPENBROWSER, and the browser choice in installApk posts OPENBROWSERGO.
     */
    private static final int NOTUPDATE = 0;
    private static final int DOWNLOAD = 2;
    private static final int DOWNLOAD_FINISH = 3;
    private static final int OPENBROWSER = 4;
    private static final int OPENBROWSERGO = 5;
    /**
     * Percent downloaded, written by the download thread and read by mHandler when it handles
     * DOWNLOAD.
     */
    private int progress;
    private ProgressBar mProgress;

    /**
     * Static, so a later newInstance replaces the listener seen by every instance, including one
     * already showing.
     */
    private static UpgradeManager.OnUpdateListener mCallback;
    /**
     * Directory set by the download thread; installApk rebuilds the APK path from it and
     * mFileName.
     */
    private String mSavePath;

    /**
     * Static like mCallback, so each check response that calls setVersionBean replaces it for all
     * instances.
     */
    private static UpgradeManager.VersionUpgradeBean mVersionBean;
    private boolean stopDownload = false;
    /**
     * A fixed name, so each download overwrites the file left by the previous one in the same
     * directory.
     */
    private String mFileName = "cams_temp.apk";
    private Context mContext;

    /**
     * Created without a Looper, so it binds to the thread that constructs the fragment; messages
     * posted from the download thread are handled there, where views can be touched and activities
     * started.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NOTUPDATE:
                    MMAlert.showAlert(mContext, "当前应用为最新版本", "更新提示");
                    break;
                case DOWNLOAD:
                    // Sent once per read chunk; it shows whatever value the thread last wrote, so
                    // several messages may show the same number.
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    installApk();
                    break;
                // Posted when external storage is not mounted or the download throws; the alert's
                // button opens the APK URL in a browser.
                case OPENBROWSER:
                    MMAlert.showAlert(mContext, "你的设备不支持自动升级，请用浏览器下载安装", "更新提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openBrowser();
                        }
                    });
                    break;
                case OPENBROWSERGO:
                    // No extra prompt here, since the user already picked the browser in
                    // installApk's alert.
                    openBrowser();

                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * The listener goes to the static field, not to fragment arguments, so the fragment's saved
     * state holds none of it.
     */
    public static UpgradeDialogFragment newInstance(UpgradeManager.OnUpdateListener callBack) {
        UpgradeDialogFragment dialog = new UpgradeDialogFragment();
        mCallback = callBack;
        return dialog;
    }

    /**
     * Returns this so UpgradeManager can chain show directly after it.
     */
    public UpgradeDialogFragment setVersionBean(UpgradeManager.VersionUpgradeBean versionBean) {
        mVersionBean = versionBean;
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used for every alert and intent; verifyStoragePermissions casts it to Activity, so the
        // host must be an Activity.
        this.mContext = context;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus the transparent background set in onCreateDialog leaves the fragment's own
        // dialog invisible; what the user sees are the MMAlert dialogs.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);

    }
    @NonNull
    @Override
    public  Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setCanceledOnTouchOutside(false);
        // Back and outside touches cannot close the host dialog; only closeFragment removes it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.layout_upgrade_dialog, container, false);
        // Hidden because the fragment only anchors the lifecycle; the alerts carry the content.
        contentView.setVisibility(View.GONE);
        return contentView;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the activity shows the notice again.
        // showNoticeDialog cancels any earlier notice first, so only one is open.
        // Restored after the process was killed, the fragment has no bean; MainPagerActivity checks anew.
        if (mVersionBean == null) {
            closeFragment();
            return;
        }
        showNoticeDialog();

    }

    /**
     * Dismisses the notice and then the fragment; dismissAllowingStateLoss lets this run after the
     * state has been saved, as from onStart or a dismiss listener, without throwing.
     */
    public void closeFragment(){
        if (mmAlert != null) {
            mmAlert.dismiss();
        }
        this.dismissAllowingStateLoss();
    }
    @Override
    public void onDestroyView() {
        // Closes the notice together with the fragment's view so it does not outlive it.
        closeFragment();
        super.onDestroyView();
    }


    /**
     * Needs a non-null mVersionBean, which onStart checks first. When need is true the notice has
     * one button and cannot be declined; otherwise the decline button reports No and closes the
     * fragment. Both accept paths report Yes right after starting the permission check, before any
     * download result is known.
     */
    public void showNoticeDialog() {
        if (mmAlert != null) {
            mmAlert.cancel(); mmAlert.dismiss();
        }
        UpgradeManager.VersionUpgradeBean v = mVersionBean;
        boolean need = v.getNeed();
        String notes = v.getNotes();
        if (null != notes && notes.length() > 0) {
            // The two line breaks leave a blank line between the version line and the release
            // notes.
            notes = "\r\n\r\n" + notes;
        }

        if (need) {
            String content = "检测到新版本(" + v.getVersion() + ")，请更新！";
            mmAlert = MMAlert.showAlert(mContext, content + notes, "软件更新提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            // Dismissed before the permission flow opens its own dialogs.
                            dialog1.dismiss();
                            verifyStoragePermissions();
                            mCallback.onNavClick(UpgradeManager.OnNav.Yes, null);
                        }
                    });
        } else {
            String content = "检测到新版本(" + v.getVersion() + ")，立即更新？";
            mmAlert = MMAlert.showAlert(mContext, content + notes, "软件更新提示", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            verifyStoragePermissions();
                            mCallback.onNavClick(UpgradeManager.OnNav.Yes, null);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            mCallback.onNavClick(UpgradeManager.OnNav.No, null);
                            dialog1.dismiss();
                           closeFragment();
                        }
                    });
        }
        // Back cannot close the notice in either case; the user must press a button.
        mmAlert.setCancelable(false);

    }


    /**
     * Builds the progress dialog and stores its bar in mProgress, which each DOWNLOAD message
     * updates.
     */
    private void showDownloadDialog() {
        //创建对话框
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext, android.app.AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(true);
        //填充对话框的布局
        View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null, false);
        //初始化控件
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        //创建对话框
        android.app.AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        // A required update keeps the progress dialog open against the back key; an optional one
        // can be closed with back.
        dlg.setCancelable(!mVersionBean.getNeed());
        dlg.setTitle(R.string.soft_updating);
        dlg.show();
        dlg.getWindow().setGravity(Gravity.CENTER);
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Setting the content after show replaces the alert's built-in content with the progress
        // layout.
        dlg.setContentView(v);

        mDownloadDialog = dlg;
        mDownloadDialog.show();

    }

    /**
     * Request code matched in onRequestPermissionsResult; read and write are requested together.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    public void verifyStoragePermissions() {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE");

        // Only the write permission decides here, and when it is granted the download starts at
        // once. When the system asks for a rationale, usually after an earlier denial, the user
        // chooses between settings and the browser instead of a new prompt, and dismissing that
        // alert closes the fragment. Otherwise the fragment's own requestPermissions is used, so
        // the result reaches onRequestPermissionsResult in this class.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                MMAlert.showAlert(mContext, "请授权访问存储空间权限，否则App无法自动更新", "温馨提示", "请往设置", "浏览器下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        mContext.startActivity(intent);
                        mCallback.onNavClick(UpgradeManager.OnNav.Setting, null);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openBrowser();
                        mCallback.onNavClick(UpgradeManager.OnNav.Browser, null);
                        dialog.dismiss();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        closeFragment();
                    }
                });
            } else {
                requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }

        } else {
            downloadApk();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, which is the read permission as ordered in
        // PERMISSIONS_STORAGE; a denial offers the same settings or browser choice, and dismissing
        // it closes the fragment.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // an empty result means the request was interrupted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadApk();
            } else {
                MMAlert.showAlert(mContext, "请授权访问存储空间权限，否则App无法自动更新", "温馨提示", "请往设置", "浏览器下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        mContext.startActivity(intent);
                        mCallback.onNavClick(UpgradeManager.OnNav.Setting, null);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openBrowser();
                        mCallback.onNavClick(UpgradeManager.OnNav.Browser, null);
                        dialog.dismiss();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        closeFragment();
                    }
                });
            }
        }
    }
    private void openBrowser() {

        // NEW_TASK opens the browser in its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(mVersionBean.getUrl());
        intent.setData(content_url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
    private void downloadApk() {
        // The dialog comes first because the thread's first DOWNLOAD message uses mProgress.
        showDownloadDialog();
        new downloadApkThread().start();
    }

    /**
     * Copies the URL's response body to cams_temp.apk in the public download directory in 1 KB
     * chunks, posting progress after each read. An exception, or storage that is not mounted,
     * posts OPENBROWSER instead.
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                String sdStatus = Environment.getExternalStorageState();
                if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                    mSavePath = Environment.getExternalStoragePublicDirectory("download").toString();
                    int count = 0;
                    byte buf[] = new byte[1024];
                    int read = -1;
                    URL url = new URL(mVersionBean.getUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    //防止压缩
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    // With identity encoding the content length is the file's byte size, which the
                    // percentage divides by; it is -1 when the server sends none.
                    conn.connect();
                    conn.getResponseCode();

                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    File file = new File(mSavePath);
                    if (!file.exists()) {
                        // mkdir creates only the last level of the path.
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, mFileName);
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    do {
                        // read is -1 at end of stream. Example: a 2048-byte file gives count 1024
                        // and progress 50, then count 2048 and progress 100, and the next read
                        // reaches the end and posts DOWNLOAD_FINISH. Without a known length
                        // progress stays 0.
                        count += read = is.read(buf);
                        progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        if (read <= 0) {
                            //下载完成
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        fos.write(buf, 0, read);
                    } while (!stopDownload);
                    fos.close();
                    is.close();
                } else {
                    mHandler.sendEmptyMessage(OPENBROWSER);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(OPENBROWSER);
            }
            // Reached after success, failure or unmounted storage.
            mDownloadDialog.dismiss();
        }
    }

    /**
     * 下载完成，安装新的应用
     */
    private void installApk() {
        File apkfile = new File(mSavePath, mFileName);
        // Returns quietly when no downloaded file is present.
        if (!apkfile.exists()) {
            return;
        }
        Intent intent = getInstallAppIntent(apkfile);
        // Installs only when the APK carries the same certificates as the running app and some
        // activity handles the install intent; otherwise the user can retry, reported as Retry, or
        // fall back to the browser.
        if (hasSameSignature(apkfile) && mContext.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            mContext.startActivity(intent);
            // Success is reported once the installer is launched, not when installation completes.
            mCallback.onNavClick(UpgradeManager.OnNav.Success, "");
        } else {
            MMAlert.showAlert(mContext, "更新时出错，请重试一次或用浏览器下载", "温馨提示", "重试一次", "用浏览器下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mCallback.onNavClick(UpgradeManager.OnNav.Retry, "");
                    dialog.dismiss();
                    closeFragment();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mHandler.sendEmptyMessage(OPENBROWSERGO);
                    mCallback.onNavClick(UpgradeManager.OnNav.Browser, "'");
                    dialog.dismiss();
                    closeFragment();
                }
            }).setCancelable(false);
        }
    }
    /**
     * Compares certificate sets, so order does not matter; missing signature data or any exception
     * counts as a mismatch.
     */
    private boolean hasSameSignature(File apkFile) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception e) {
            return false;
        }
    }
    private Intent getInstallAppIntent(File file) {
        try {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android N a file URI handed to another app throws, so the file goes through
            // FileProvider with a read grant; the authority string must match a provider the app
            // declares. Returns null if building the intent throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(mContext, "com.cyrofen.cams.jian.provider", file);
                install.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            return install;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}

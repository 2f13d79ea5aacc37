/*
 * Singleton that downloads a zip of native libraries on a background thread. It checks the file's
 * MD5 against a signature the server sends in the Feature response header, then reports back
 * through a listener. The worker thread posts progress, success, failure and verify-failure
 * messages to a Handler, which calls the listener on the thread that built the singleton. The
 * listener sits in a static field, so starting a second download replaces the first one's
 * listener.
 */
package com.cyrofen.cams.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.helper.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileService {

    private static String TAG = "DownloadFileService";

    /**
     * Message codes posted by DownloadThread and dispatched in mHandler. DOWNLOAD_FAILED and
     * VERIFY_FAILED both end in onUploadComplete(false, text).
     */
    private static final int DOWNLOAD = 2;
    private static final int DOWNLOAD_COMPLETED = 3;
    private static final int DOWNLOAD_FAILED = 4;
    private static final int VERIFY_FAILED = 5;
    private Context mContext;


    private static DownloadListener mDownloadListener;

    private DownloadFileService() {}

    public static DownloadFileService getInstance() {
        return DownloadFileService.DownloadFileServiceHolder.instance;
    }

    /**
     * Returns at once. The file is always saved as so_files.zip under savePath, and the result
     * arrives later through the listener.
     */
    public void downLoadVideoSoFile(Context context, String url, String savePath, DownloadFileService.DownloadListener downloadListener) {
        this.mContext = context;
        mDownloadListener = downloadListener;
        DownloadFileService.DownloadThread downloadThread = new DownloadFileService.DownloadThread(url, savePath, "so_files.zip");
        downloadThread.start();
    }


    /**
     * The Handler is bound to the Looper of the thread that first builds the singleton, so that
     * thread must have one, such as the main thread, or construction throws.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case DOWNLOAD: //下载
                    // arg1 carries the percentage computed in the download loop, from 0 to 100.
                    mDownloadListener.onUploadProgress(msg.arg1);
                    break;
                case DOWNLOAD_COMPLETED: //下载完成
                    mDownloadListener.onUploadComplete(true, msg.obj.toString());
                    break;
                case DOWNLOAD_FAILED: //下载出错
                    mDownloadListener.onUploadComplete(false, msg.obj.toString());
                    break;
                case VERIFY_FAILED: //文件校验失败
                    mDownloadListener.onUploadComplete(false, msg.obj.toString());
                    break;
                default:
            }
            return false;
        }
    });

    private class DownloadThread extends Thread {

        private String mUrl = null;
        private String mSavePath = null;
        private String mFileName = null;
        private boolean mStopDownload;
        private Message mMsg;

        public DownloadThread(String url, String savePath, String fileName) {
            this.mUrl = url;
            this.mSavePath = savePath;
            this.mFileName = fileName;
        }

        @Override
        public void run() {
            int downloadCount;
            int fileLength;
            OutputStream imageMsg = null;
            InputStream is = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(this.mUrl);
                connection = (HttpURLConnection) url.openConnection();
                // Asks for an uncompressed body so getContentLength reports the real file size
                // used for the percentage.
                connection.setRequestProperty("Accept-Encoding", "identity");
                // After connect, a missing Feature header makes the map lookup return null and the
                // chained get throw. The catch then reports this as a download failure.
                connection.connect();

                // 服务器返回的文件签名
                String serverSign = connection.getHeaderFields().get("Feature").get(0);

                // 获取文件大小
                fileLength = connection.getContentLength();
                // 输入流
                is = connection.getInputStream();

                this.mSavePath.indexOf("files");
                String mSavePath_sd = this.mSavePath;

                File file = new File(mSavePath_sd);
                // mkdir creates only the last directory. If a parent is missing, the
                // FileOutputStream below throws and the result is DOWNLOAD_FAILED.
                if(!file.exists()) {
                    file.mkdir();
                }

                file = new File(mSavePath_sd, mFileName);

                // 输出流
                imageMsg = new FileOutputStream(file);

                //开始文件下载
                byte[] buf = new byte[1024];
                int total = 0;
                int percent;
                do {
                    downloadCount = is.read(buf);
                    total += downloadCount;
                    // Example: fileLength 2048 and total 1024 give 50. When the length is unknown
                    // (-1), the percentage stays 0 throughout.
                    percent = fileLength > 0 ? (int) ((float) total / fileLength * 100f) : 0;

                     mMsg = mHandler.obtainMessage();

                    //判断是否下载完成
                    if (downloadCount <= 0) {

                        //文件签名校验
                        String localSign = FileUtils.fileToMD5(file.getPath());
                        // Every earlier block went straight into an unbuffered FileOutputStream,
                        // so the hash covers all bytes written. The match is case-sensitive, so
                        // the header must use the same hex case as FileUtils.fileToMD5.
                        if (!localSign.equals(serverSign)) {
                            MyLog.e(TAG, "本地签名：" + localSign + "，服务器签名：" + serverSign);
                            mMsg.what = VERIFY_FAILED;
                            mMsg.obj = "文件签名校验失败，请确认网络环境是否安全";
                            mHandler.sendMessage(mMsg);

                        } else {
                            String savedPath = mSavePath + "/" + mFileName;
                            MyLog.d(TAG, "下载成功：" + savedPath);
                            mMsg.what = DOWNLOAD_COMPLETED;
                            mMsg.obj = savedPath;
                            mHandler.sendMessage(mMsg);
                        }

                        // The loop ends on any read of 0 or fewer bytes, after exactly one result
                        // message is posted.
                        break;
                    }

                    // A progress message goes out for every read of up to 1 KB, before that block
                    // is written.
                    mMsg.what = DOWNLOAD;
                    mMsg.arg1 = percent;
                    mHandler.sendMessage(mMsg);

                    /* 将内容写入文件 */
                    imageMsg.write(buf, 0, downloadCount);
                } while (!this.mStopDownload);

                imageMsg.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();

                // Any exception lands here, including network, file and header errors. The
                // exception message, or a fixed fallback text when it is null, is posted as the
                // failure text.
                mMsg = mHandler.obtainMessage();
                mMsg.what = DOWNLOAD_FAILED;
                if(e.getMessage() != null) {
                    mMsg.obj = e.getMessage();
                } else {
                    mMsg.obj = "下载所需文件是出错。";
                }

                mHandler.sendMessage(mMsg);

            } finally {
                try {
                    if (imageMsg != null) {
                        imageMsg.close();
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception ignored) {
                }
                // The streams are closed first, then the connection is released, whether the
                // download succeeded or failed.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }


    /**
     * Both callbacks run on the Handler's thread. onUploadProgress receives percentages, and
     * onUploadComplete receives the saved path on success or an error text otherwise.
     */
    public interface DownloadListener {
        void onUploadProgress(int progress);
        void onUploadComplete(Boolean success, String msg);
    }

    /**
     * The JVM initializes this holder class once, on first use, so getInstance always returns the
     * same lazily built instance.
     */
    private static class DownloadFileServiceHolder {
        private static DownloadFileService instance = new DownloadFileService();
    }
}

/*
 * Keeps one process-wide loading dialog in static fields. show builds the dialog on first use from
 * an Activity context, updates its tip text and displays it with its spinning indicator. close
 * dismisses it and drops the reference, so the next show builds a fresh one. The back key asks for
 * confirmation through MMAlert before closing, and every key event is consumed by the dialog.
 */
package com.cyrofen.cams.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrofen.cams.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * 自定义加载框
 */
public class LoadingDialog {
    /**
     * Replaced on every show and read later by the key listener, so the confirmation alert uses
     * the latest context even when an existing dialog was built with an earlier one.
     */
    public static Context mContext;
    /**
     * Null until the first show and again after each close; this null is what makes show rebuild
     * the dialog.
     */
    public static Dialog mDialog;
    private static AVLoadingIndicatorView mAvi;

    /**
     * 显示自定义的Loading框
     *
     * @param context
     * @param msg     提示信息
     */
    public static void show(Context context, String msg) {

        try {
            mContext = context;
            if (null == mDialog) {
                mDialog = createLoadingDialog();
            }
            TextView tv = (TextView) mDialog.findViewById(R.id.tipTextView);

            // An empty message hides the tip line, and nothing here shows it again, so it stays
            // hidden until close discards this dialog. A null message keeps the current text,
            // which starts as the default loading text.
            if("".equals(msg)){
                tv.setVisibility(View.GONE);
            }else {
                if (msg != null) {
                    tv.setText(msg);
                }
            }
            mDialog.show();
            mAvi.show();

            // Returning true for every key means the dialog never cancels itself on back, even
            // though it is cancelable. A back press opens a confirm alert whose positive button
            // calls close, while its negative button does nothing.
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        MMAlert.showAlert(mContext, "确定要结束请求？", "温馨提醒",
                                "确定", "继续", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        close();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                    } else if (keyCode == KeyEvent.KEYCODE_HOME) {
                        close();
                    }
                    return true;
                }
            });

        } catch (Exception ex) {
            // Any failure, such as a non-Activity context hitting the cast in createLoadingDialog,
            // ends in close instead of propagating.
            close();
        }

    }

    /**
     * Does nothing visible when no dialog exists. The finally block clears mDialog even if hide or
     * dismiss throws, so a broken dialog is not reused.
     */
    public static void close() {
        try {
            if (null != mDialog) {
                mAvi.hide();
                mDialog.hide();
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        } finally {
            mDialog = null;
        }
    }

    /**
     * 创建加载框
     *
     * @return
     */
    private static Dialog createLoadingDialog() {

        // mContext must be an Activity for this cast. The decor view only supplies layout
        // parameters, because attachToRoot is false.
        View v = LayoutInflater.from(mContext).inflate(R.layout.loading_dialog, (ViewGroup) ((Activity) mContext).getWindow().getDecorView(), false);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        mAvi = (AVLoadingIndicatorView) v.findViewById(R.id.loading_progressBar);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        tipTextView.setText("正在加载数据");

        Dialog loadingDialog = new Dialog(mContext, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局

        WindowManager.LayoutParams attributes = loadingDialog.getWindow().getAttributes();
        // The dim flag is added with a dim amount of 0, so the window behind is not darkened.
        attributes.dimAmount = 0.0f;
        loadingDialog.getWindow().setAttributes(attributes);
        loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return loadingDialog;
    }
}

/*
 * Shows one shared bottom-sheet menu of share actions and turns taps into numeric codes for the
 * caller's listener: 1 and 2 for the two share buttons, 9 for copy link. The sheet is built on the
 * first show and reused until close discards it, while each show replaces the listener.
 */
package com.cyrofen.cams.helper;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.cyrofen.cams.R;

public class ShareDialog {
    // 单例
    private static class ShareDialogHolder {
        private static ShareDialog instance = new ShareDialog();
    }
    public static ShareDialog getInstance() {
        return ShareDialogHolder.instance;
    }
    private ShareDialog() { }

    /**
     * Kept across calls and tied to the Context given when it was first built, so a later show
     * with another Context reuses the old sheet until close sets this to null.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private OnInteractionListener mListener;
    public interface OnInteractionListener {
        void onInteraction(int type);
    }
    public void show(Context context, OnInteractionListener listener) {
        mListener = listener;
        if (mBottomSheetDialog == null) {
            mBottomSheetDialog = new BottomSheetDialog(context);
            mBottomSheetDialog.setContentView(R.layout.content_comment_share_buttom_menu);
            (mBottomSheetDialog.getWindow()).findViewById(R.id.design_bottom_sheet)
                    .setBackgroundResource(android.R.color.transparent);
            MySheetClickListener clickListener = new MySheetClickListener();
            mBottomSheetDialog.findViewById(R.id.share_wx_friend_btn).setOnClickListener(clickListener);
            mBottomSheetDialog.findViewById(R.id.share_wx_friendline_btn).setOnClickListener(clickListener);
            mBottomSheetDialog.findViewById(R.id.copy_link_btn).setOnClickListener(clickListener);
            // The cancel button shares the listener but matches no case in onClick, so a tap on it
            // only dismisses the sheet.
            mBottomSheetDialog.findViewById(R.id.cancel_btn).setOnClickListener(clickListener);
        }
        mBottomSheetDialog.show();
    }
    public void close() {
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.cancel();
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog = null;
        }
    }

    class MySheetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.share_wx_friend_btn: // 微信好友
                    mListener.onInteraction(1);
                    break;
                case R.id.share_wx_friendline_btn: // 微信朋友圈
                    mListener.onInteraction(2);
                    break;
                case R.id.copy_link_btn: // 复制链接
                    mListener.onInteraction(9);
                    break;
            }
            // Every tap dismisses the sheet but keeps it for reuse, unlike close, which drops it.
            if (mBottomSheetDialog != null) {
                mBottomSheetDialog.dismiss();
            }
        }
    }
}

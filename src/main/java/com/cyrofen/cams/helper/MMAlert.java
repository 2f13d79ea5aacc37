/*
 * Builds and shows AlertDialogs through many overloads. They differ in whether title, message and
 * button labels are strings or resource ids, whether a custom view is used, and which listeners
 * are attached. Every overload first returns null without showing anything when the context is an
 * Activity that is finishing; other contexts skip that check. Otherwise each one configures a
 * builder, creates the dialog, shows it and returns it. The OnAlert overload also walks the shown
 * view tree, through a shared static list, to wire each button to a callback carrying its
 * position.
 */
package com.cyrofen.cams.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话框，可自定义样式
 */
public final class MMAlert {

    /**
     * Shared accumulator for getAllChildViews: the search appends to it and returns this same
     * list. It must therefore be cleared before each search, and its contents change when the next
     * search runs.
     */
    private static List<View> allchildren = new ArrayList<>();

    /**
     * Default-themed builder used by most overloads.
     */
    private static AlertDialog.Builder getBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * Plain-string message and title with a single OK button from the alert_ok resource, whose
     * click only cancels the dialog.
     */
    public static AlertDialog showAlert(Context context, String message, String title) {
        if (context instanceof Activity) {
            // 如果activity已经要自动销毁了，那么不应该显示alert
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }
        AlertDialog.Builder b = getBuilder(context);
        b.setTitle(title);
        b.setMessage(message);
        b.setPositiveButton(R.string.alert_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }

    /**
     * Same as the string version, but message and title are string resource ids.
     */
    public static AlertDialog showAlert(Context context, int message, int title) {
        if (context instanceof Activity) {
            // 如果activity已经要自动销毁了，那么不应该显示alert
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }
        AlertDialog.Builder b = getBuilder(context);
        b.setTitle(title);
        b.setMessage(message);
        b.setPositiveButton(R.string.alert_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }

    /**
     * One OK button with the caller's listener; an AlertDialog button also dismisses the dialog
     * after its listener runs.
     */
    public static AlertDialog showAlert(Context context, int message, int title, DialogInterface.OnClickListener postListener) {
        if (context instanceof Activity) {
            // 如果activity已经要自动销毁了，那么不应该显示alert
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }
        AlertDialog.Builder b = getBuilder(context);
        b.setTitle(title);
        b.setMessage(message);
        b.setPositiveButton(R.string.alert_ok, postListener);

        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }

    /**
     * String variant of the previous overload; a null listener leaves a button that only closes
     * the dialog.
     */
    public static AlertDialog showAlert(Context context, String message, String title, DialogInterface.OnClickListener postListener) {
        if (context instanceof Activity) {
            // 如果activity已经要自动销毁了，那么不应该显示alert
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }
        AlertDialog.Builder b = getBuilder(context);
        b.setTitle(title);
        b.setMessage(message);
        b.setPositiveButton(R.string.alert_ok, postListener);

        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }

    /**
     * Adds a Cancel button labelled from alert_cancel; all texts are resource ids.
     */
    public static AlertDialog showAlert(Context context, int message, int title, DialogInterface.OnClickListener postListener,
                                        DialogInterface.OnClickListener cancelListener) {
        if (context instanceof Activity) {
            // 如果activity已经要自动销毁了，那么不应该显示alert
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }
        AlertDialog.Builder b = getBuilder(context);
        b.setTitle(title);
        b.setMessage(message);
        b.setPositiveButton(R.string.alert_ok, postListener);
        b.setNegativeButton(R.string.alert_cancel, cancelListener);

        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }

    /**
     * Both button labels are caller-chosen resource ids instead of the OK and Cancel resources.
     */
    public static AlertDialog showAlert(Context context, int message, int title, int ok, int no, DialogInterface.OnClickListener postListener,
                                        DialogInterface.OnClickListener cancelListener) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }
        AlertDialog.Builder b = getBuilder(context);
        b.setTitle(title);
        b.setMessage(message);
        b.setPositiveButton(ok, postListener);
        b.setNegativeButton(no, cancelListener);

        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }

    /**
     * String message and title with the standard OK and Cancel labels.
     */
    public static AlertDialog showAlert(Context context, String message, String title, DialogInterface.OnClickListener postListener,
                                        DialogInterface.OnClickListener cancelListener) {
        if (context instanceof Activity) {
            // 如果activity已经要自动销毁了，那么不应该显示alert
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }
        AlertDialog.Builder b = getBuilder(context);
        b.setTitle(title);
        b.setMessage(message);
        b.setPositiveButton(R.string.alert_ok, postListener);
        b.setNegativeButton(R.string.alert_cancel, cancelListener);

        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }


    /**
     * All texts are plain strings, including both button labels.
     */
    public static AlertDialog showAlert(Context context, String message, String title, String ok, String no, DialogInterface.OnClickListener postListener,
                                        DialogInterface.OnClickListener cancelListener) {
        if (context instanceof Activity) {
            // 如果activity已经要自动销毁了，那么不应该显示alert
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }
        AlertDialog.Builder b = getBuilder(context);
        b.setTitle(title);
        b.setMessage(message);
        b.setPositiveButton(ok, postListener);
        b.setNegativeButton(no, cancelListener);

        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }


    /**
     * Custom view under a title, with no message, plus an OK button.
     */
    public static AlertDialog showAlert(Context context, String title, View view, DialogInterface.OnClickListener postListener) {
        if (context instanceof Activity) {
            // 如果activity已经要自动销毁了，那么不应该显示alert
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }
        AlertDialog.Builder b = getBuilder(context);
        b.setTitle(title);
        b.setView(view);
        b.setPositiveButton(R.string.alert_ok, postListener);

        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }

    /**
     * Custom view with caller-labelled positive and negative buttons.
     */
    public static AlertDialog showAlert(Context context, String title, View view, String ok, String no, DialogInterface.OnClickListener postListener,
                                        DialogInterface.OnClickListener cancelListener) {
        if (context instanceof Activity) {
            // 如果activity已经要自动销毁了，那么不应该显示alert
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }
        AlertDialog.Builder b = getBuilder(context);
        b.setTitle(title);
        b.setView(view);
        b.setPositiveButton(ok, postListener);
        b.setNegativeButton(no, cancelListener);

        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }

    /**
     * Custom view with one caller-labelled button; the label comes before the view in the
     * parameter list.
     */
    public static AlertDialog showAlert(Context context, String title, String ok, View view, DialogInterface.OnClickListener postListener) {
        if (context instanceof Activity) {
            // 如果activity已经要自动销毁了，那么不应该显示alert
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }
        AlertDialog.Builder b = getBuilder(context);
        b.setTitle(title);
        b.setView(view);
        b.setPositiveButton(ok, postListener);
        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }

    /**
     * Title comes before message here, unlike the message-first overloads, and both are shown
     * together with the view.
     */
    public static AlertDialog showAlert(Context context, String title, String message, View view, DialogInterface.OnClickListener postListener,
                                        DialogInterface.OnClickListener cancelListener) {
        if (context instanceof Activity) {
            // 如果activity已经要自动销毁了，那么不应该显示alert
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }
        AlertDialog.Builder b = getBuilder(context);
        b.setTitle(title);
        b.setMessage(message);
        b.setView(view);
        b.setPositiveButton(R.string.alert_ok, postListener);
        b.setNegativeButton(R.string.alert_cancel, cancelListener);

        // Cancelling the dialog, for example with the back key, is forwarded to cancelListener
        // with which set to 0, not the negative-button value, so one listener can tell the two
        // cases apart.
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null)
                    cancelListener.onClick(dialog, 0);
            }
        });

        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }

    /**
     * No buttons; the only reported event is cancellation, through the given OnCancelListener.
     */
    public static AlertDialog showAlert(Context context, String title, View view, DialogInterface.OnCancelListener cancelListener) {
        if (context instanceof Activity) {
            // 如果activity已经要自动销毁了，那么不应该显示alert
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }
        AlertDialog.Builder b = getBuilder(context);
        b.setTitle(title);
        b.setView(view);
        b.setOnCancelListener(cancelListener);
        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }

    /**
     * Shows a bare window whose whole content is the given view, stretched to full width and
     * centered; no builder title or buttons appear. Tapping the view itself dismisses the dialog.
     */
    public static AlertDialog showAlert(final Context context, final View view) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, -2);
        builder.setCancelable(true);
        final AlertDialog alert = builder.create();
        // The placeholder EditText is set before show. setContentView after show then replaces
        // everything the dialog laid out, including that placeholder.
        alert.setView(new EditText(context));
        alert.show();
        alert.getWindow().setGravity(Gravity.CENTER);
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alert.setContentView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        return alert;
    }

    /**
     * Callback for the button-wiring overload. For each tap, onClick receives the button's
     * position among the found buttons and onClickButtonId receives its view id, in that order,
     * before the dialog is dismissed.
     */
    public interface OnAlert {
        void onClick(int id);

        void onClickButtonId(int buttonId);
    }


    /**
     * Shows the given ViewGroup as the full content, like the previous overload, then finds its
     * buttons and turns them into the dialog's actions.
     */
    public static AlertDialog showAlert(final Context context, ViewGroup view, final OnAlert alertDo) {
        if (context instanceof Activity) {
            // 如果activity已经要自动销毁了，那么不应该显示alert
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }

        AlertDialog.Builder builder = getBuilder(context);
        builder.setCancelable(true);
        final AlertDialog alert = builder.create();
        EditText editText = new EditText(context);
        alert.setView(editText);

        alert.show();
        alert.getWindow().setGravity(Gravity.CENTER);
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alert.setContentView(view);

        // 获取所有子view父类为Button的
        allchildren.clear();

        // Only views whose exact class is AppCompatButton are collected, so a plain Button or a
        // subclass is not wired. The list is in depth-first, parent-before-children order, which
        // fixes the indexes: with two such buttons in layout order, the first reports 0 and the
        // second 1.
        List<View> list_v = getAllChildViews(view, AppCompatButton.class);
        for (int i = 0, index = 0; i < list_v.size(); i++) {
            View v = list_v.get(i);
            // Every collected view passes this check, since AppCompatButton extends Button, so
            // index counts the wired buttons.
            if (v instanceof Button) {
                // Copied into a final local because index keeps changing, so each listener keeps
                // its own position.
                final int n = index;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDo.onClick(n);
                        alertDo.onClickButtonId(v.getId());
                        alert.dismiss();
                    }
                });
                index++;
            }
        }

        return alert;
    }

    /**
     * 获取指定类型的所有子view
     *
     * @param view
     * @param mClass
     * @return
     */
    private static List<View> getAllChildViews(View view, Class<?> mClass) {
        // Recursive pre-order walk: each child is tested before its own children are searched, and
        // the root itself is never tested. Matches are appended to allchildren, and every level
        // returns that same list.
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                MyLog.d("getClass", viewchild.getClass() + "");
                if (viewchild.getClass().equals(mClass)) {
                    allchildren.add(viewchild);
                }
                getAllChildViews(viewchild, mClass);
            }
        }
        return allchildren;
    }


}

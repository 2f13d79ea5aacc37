/*
 * Shows a full-width dialog pinned to the bottom of the screen where the user types a message
 * about one item and sends it. The host builds it with newInstance and registers an
 * OnWriteMessageListener. The submit button posts the item id and the typed text to the
 * back-place-assess endpoint. On success, the server's data object, with the sent message added,
 * goes back through onSuccess together with the caller's position. A text watcher keeps mMessage
 * equal to the current text, and onDestroy hands it back through onClose so a draft can outlive
 * the dialog.
 */
package com.cyrofen.cams.main.work;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.network.NetworkService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkPlaceAssessReviewWriteCommentFragment extends DialogFragment {

    private static final String TAG = "WorkPlaceAssessReviewWriteCommentFragment";

    private MyHandler myHandler = new MyHandler(this);
    private Dialog mDialog;
    private Context mContext;
    private View mLayout;
    private Button mSubmitBtn;
    private EditText mMessateEt;

    /**
     * Caller's index for the item, passed back unchanged in both listener callbacks so the host
     * knows which row a result belongs to.
     */
    private int mPosition;
    private String mId;
    private String mParentId, mParentUser;
    /**
     * Starts as the message argument and is overwritten with the full text after every edit, so it
     * stays null only when no argument was given and nothing was typed.
     */
    public String mMessage;

    private OnWriteMessageListener onWriteListener;

    /**
     * Packs the position, item id and optional draft message into the arguments bundle that
     * onCreate reads back; the listener is not in the bundle and has to be set separately with
     * setOnWriteListener.
     */
    public static final WorkPlaceAssessReviewWriteCommentFragment newInstance(int position, String id, String message){
        WorkPlaceAssessReviewWriteCommentFragment fragment = new WorkPlaceAssessReviewWriteCommentFragment();
        Bundle bundle = new Bundle(3);
        bundle.putInt("position", position);
        bundle.putString("id", id);
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * 创建Fragment
     * 其中 setStyle方法为设置的Fragment风格，有分别为正常、无title无边框等风格。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values come from the arguments bundle rather than constructor fields, because the
        // framework restores that bundle when it re-creates the fragment.
        mPosition = getArguments().getInt("position");
        mId = getArguments().getString("id");
        mParentId = getArguments().getString("parentId");
        mParentUser = getArguments().getString("parentUser");
        mMessage = getArguments().getString("message");
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
        ScreenUtils.getScreenHeight(mContext);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view returned by onCreateView later becomes this dialog's content in place of
        // bottom_dialog_layout, so what this method really contributes is the style, the missing
        // title and the window placement.
        mDialog = new Dialog(getActivity(), R.style.WeMediaBottomMenuDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.bottom_dialog_layout);
        mDialog.setCanceledOnTouchOutside(true);//点击其他地方会消失
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Anchors the window to the bottom edge and stretches it to the full screen width.
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        return mDialog;
    }

    /**
     * 初始化工作
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_my_place_order_write_message,container);

        mSubmitBtn = (Button) mLayout.findViewById(R.id.submit_btn);
        mMessateEt = (EditText) mLayout.findViewById(R.id.message_et);
        // The watcher is attached before the draft is restored, so the setText call below fires
        // it, enabling submit and refreshing mMessage when the draft is non-empty.
        mMessateEt.addTextChangedListener(mEditText);
        if (mMessage != null) {
            mMessateEt.setText(mMessage);
        }
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mMessateEt.requestFocus();//获取焦点
        // Together with the focus request above, asks for the keyboard to open as soon as the
        // window appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        //点击外部关闭
        mLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only touches that reach the root layout itself arrive here, not those taken by
                // the field or the button; returning true consumes them, and lifting the finger
                // closes the dialog.
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_UP:

                        //关闭fragment
                        dismiss();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });



        //输入框的键盘事件回调
        mMessateEt.setOnKeyListener(new View.OnKeyListener() {            //监听输入框的键盘事件
            public boolean onKey(View v, int keyCode, KeyEvent event) {//当点击了返回键时，直接关闭fragment
                // Every key other than back returns false, so the EditText still receives normal
                // typing.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();

                    return true;
                }
                return false;
            }
        });

        initEvent();
        return mLayout;
    }

    /**
     * Wires the two click handlers; it is called from onCreateView after both views are found,
     * since it dereferences them.
     */
    private void initEvent() {
        //输入框事件
        mMessateEt.setOnClickListener(new View.OnClickListener() {
            // Re-opens the keyboard when the field is tapped after the user has hidden it; flags 0
            // requests it with no extra options.
            @Override
            public void onClick(View view) {
                ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mMessateEt, 0);
            }
        });

        //提交事件
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports the last typed text so the caller can keep it as a draft. Nothing is reported
        // when no listener was set, as after the framework re-creates the fragment.
        if (onWriteListener != null) {
            onWriteListener.onClose(mPosition, mMessage);
        }
    }

    /**
     * Replaces each tab, carriage return and line feed with a single space and returns an empty
     * string for null; for example "a\r\nb" becomes "a  b" with two spaces, because each character
     * is replaced on its own.
     */
    public String replaceBlank(String src) {
        String dest = "";
        if (src != null) {
            Pattern p = Pattern.compile("\t|\r|\n");
            Matcher m = p.matcher(src);
            dest = m.replaceAll(" ");
        }
        return dest;
    }

    /**
     * Keeps submit enabled only while there is text and mirrors the text into mMessage; the
     * logging callbacks have no other effect.
     */
    private TextWatcher mEditText = new TextWatcher() {

        public void onTextChanged (CharSequence s, int start, int before, int count) {
            Log.d(TAG, "onTextChanged -> " + s.toString());
            // Example: deleting the last character gives length 0 and disables submit, and typing
            // one character enables it again.
            if (s.length() > 0) {
                mSubmitBtn.setEnabled(true);
            } else {
                mSubmitBtn.setEnabled(false);
            }
        }

        public void beforeTextChanged (CharSequence s, int start, int count, int after) {
            Log.d(TAG, "beforeTextChanged -> " + s.toString());
        }

        public void afterTextChanged (Editable s) {
            Log.d(TAG, "afterTextChanged -> " + s.toString());
            // Stores the whole current text, so after the user clears the field mMessage is the
            // empty string rather than null.
            mMessage = s.toString();
        }

    };

    private void comment() {
        notPassRequest();
    }

    private void notPassRequest() {
        // The text is captured once into a final local so the success callback reports exactly
        // what was sent, even if the field changes while the request is in flight.
        final String message = mMessateEt.getText().toString();
        String url = MyApplication.getInstance().getConfig().getServer() + "/api/work/back-place-assess";
        Map<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("id", mId);
        bodyParams.put("message", message);

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_back-place-assess", bodyParams, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                MyLog.d(TAG, response.toString());
                try {
                    // The sent message is added to the server's data object so the listener gets
                    // both in one object; if data is missing or not an object, the JSONException
                    // is printed and the listener is skipped.
                    JSONObject data = response.getJSONObject("data");
                    data.put("message", message);
                    if (onWriteListener != null) {
                        onWriteListener.onSuccess(mPosition, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so the dialog closes after any success response, even one
                // whose data could not be read.
                mDialog.dismiss();
            }

            @Override
            public void onError(VolleyError error, ResponseError respError) {
                // The dialog stays open on error, keeping the typed text so the user can submit
                // again; when there is no parsed error, nothing is shown.
                if (respError != null) {
                    //网络错误
                    MMAlert.showAlert(mContext, respError.getMsg(), "温馨提示");
                }
            }
        });
    }

    /**
     * Held only in a field; when it is unset, both onSuccess and onClose are skipped without
     * notice.
     */
    public void setOnWriteListener(OnWriteMessageListener listener)
    {
        this.onWriteListener = listener ;
    }

    /**
     * Callbacks to the host: onSuccess after a submit the server accepted, and onClose whenever
     * the fragment is destroyed, including right after a successful submit.
     */
    public interface OnWriteMessageListener {
        void onSuccess(int mPosition, JSONObject data);
        void onClose(int mPosition, String message);
    }

    //Handler
    static class MyHandler extends Handler {
        /**
         * The fragment is held weakly so a pending message cannot keep a closed fragment in
         * memory; handleMessage has no cases, so any message sent here has no effect.
         */
        public final WeakReference<WorkPlaceAssessReviewWriteCommentFragment> mActivity;

        public MyHandler(WorkPlaceAssessReviewWriteCommentFragment activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WorkPlaceAssessReviewWriteCommentFragment activity = mActivity.get();
            switch (msg.what) {

            }
        }
    }
}

/*
 * Shows a bottom-anchored dialog where the user types a message for a record, identified by an id
 * and a list position, and posts it to the server's not-pass-place-order endpoint. newInstance
 * packs the arguments, onCreate unpacks them, onCreateDialog builds the window and onCreateView
 * wires the text field and submit button. The TextWatcher keeps mMessage equal to the field's text
 * and enables submit only while the text is non-empty. Results go back through
 * OnWriteMessageListener: onSuccess after the server accepts the message, and onClose with the
 * current draft when the fragment is destroyed.
 */
package com.cyrofen.cams;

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

import org.json.JSONObject;

public class MyPlaceOrderReviewWriteCommentFragment extends DialogFragment {
  private static final String TAG = "MyPlaceOrderReviewWriteCommentFragment";

  private MyHandler myHandler = new MyHandler(this);
  static class MyHandler extends Handler {
    /**
     * Weak so that a message still queued on this handler does not keep the fragment reachable
     * after it is gone.
     */
    public final WeakReference<MyPlaceOrderReviewWriteCommentFragment> mActivity;

    public MyHandler(MyPlaceOrderReviewWriteCommentFragment activity) {
      mActivity = new WeakReference<MyPlaceOrderReviewWriteCommentFragment>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      MyPlaceOrderReviewWriteCommentFragment theActivity = mActivity.get();
      int what = msg.what;
    }
  }

  private Context mContext;
  private View mLayout;
  private int mPosition;
  private String mId;
  private String mParentId;
  private String mParentUser;
  /**
   * Current draft: taken from the arguments, overwritten on every edit by afterTextChanged, and
   * set to "" after a successful send.
   */
  public String mMessage;

  private Button mSubmitBtn;
  private EditText mMessateEt;

  private Dialog mDialog;


  /**
   * Both callbacks carry the position passed to newInstance, so the caller can tell which list row
   * the text belongs to.
   */
  public interface OnWriteMessageListener {
    void onSuccess(int position, String message);

    void onClose(int position, String content);
  }

  private OnWriteMessageListener onWriteListener;

  /**
   * Values put here live in the arguments and survive re-creation of the fragment; the listener
   * does not, so it must be set again with setOnWriteListener.
   */
  public static final MyPlaceOrderReviewWriteCommentFragment newInstance(int position, String id, String message) {
    MyPlaceOrderReviewWriteCommentFragment fragment = new MyPlaceOrderReviewWriteCommentFragment();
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

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mPosition = getArguments().getInt("position");
    mId = getArguments().getString("id");
    mParentId = getArguments().getString("parentId");
    mParentUser = getArguments().getString("parentUser");
    mMessage = getArguments().getString("message");
    int style = DialogFragment.STYLE_NORMAL, theme = android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar;
    setStyle(style, theme);
    ScreenUtils.getScreenHeight(mContext);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    mDialog = new Dialog(getActivity(), R.style.WeMediaBottomMenuDialog);
    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mDialog.setContentView(R.layout.bottom_dialog_layout);
    mDialog.setCanceledOnTouchOutside(true);
    Window window = mDialog.getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    // Bottom gravity with MATCH_PARENT width makes the panel span the bottom edge; setAttributes
    // is needed for the changed params to take effect.
    params.gravity = Gravity.BOTTOM;
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    window.setAttributes(params);
    return mDialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    mLayout = inflater.inflate(R.layout.fragment_my_place_order_write_message, container);

    mSubmitBtn = (Button) mLayout.findViewById(R.id.submit_btn);
    mMessateEt = (EditText) mLayout.findViewById(R.id.message_et);


    // The watcher is added before setText, so a prefilled draft passes through it: submit is
    // enabled and mMessage is rewritten with the same text. With no draft, the button keeps its
    // state from the layout.
    mMessateEt.addTextChangedListener(mEditText);
    if (mMessage != null) {
      mMessateEt.setText(mMessage);
    }
    // 消除自带的蒙版层
    getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    // 设置光标，进入对话框就能直接打字
    mMessateEt.requestFocus();
    // 立即显示键盘
    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    // Returning true consumes every touch on the root, so taps on the panel outside its child
    // views close the dialog on release.
    mLayout.setOnTouchListener(new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          dismiss();
        }
        return true;
      }
    });
    // Returning true for the back key consumes it here, so the field closes the dialog itself
    // instead of leaving the key to other handlers.
    mMessateEt.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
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

  private void initEvent() {
    // Tapping the field brings the soft keyboard back after the user has hidden it.
    mMessateEt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mMessateEt, 0);
      }
    });
    mSubmitBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        comment();
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Reports the current draft so the caller can restore it later. After a successful send it is
    // "". Nothing is reported when no listener was set, as after the framework re-creates the
    // fragment.
    if (onWriteListener != null) {
      onWriteListener.onClose(mPosition, mMessage);
    }
  }


  private TextWatcher mEditText = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      Log.d(TAG, "onTextChanged -> " + s.toString());
      // For example, deleting the last character gives length 0 and disables submit, so an empty
      // message cannot be sent from the button.
      if(s.length() > 0) {
        mSubmitBtn.setEnabled(true);
      } else {
        mSubmitBtn.setEnabled(false);
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      Log.d(TAG, "beforeTextChanged -> " + s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
      Log.d(TAG, "afterTextChanged -> " + s.toString());
      mMessage = s.toString();
    }
  };

  // 将制表符和换行替换为空格
  public String replaceBlank(String str) {
    String dest = "";
    if (str!=null) {
      Pattern p = Pattern.compile("\t|\r|\n");
      Matcher m = p.matcher(str);
      dest = m.replaceAll(" ");
    }
    return dest;
  }


  private void comment() {
    notPassRequest();
  }

  private void notPassRequest() {
    // Read once and kept final, so the callback reports exactly the text that was sent, even if
    // the field changes while the request is in flight.
    final String message = mMessateEt.getText().toString();

    // 发送请求
    String url = MyApplication.getInstance().getConfig().getServer() + "/api/my/place/not-pass-place-order";

    Map<String, Object> rawParams = new HashMap<String, Object>();
    rawParams.put("id", mId);
    rawParams.put("message", message);

    NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_not-pass-place-order", rawParams, new ResponseJsonCallback() {
      @Override
      public void onSuccess(JSONObject jsonObject) {
        MyLog.d(TAG, jsonObject.toString());
        // The listener is told first, and mMessage is cleared before dismiss, because dismissing
        // leads on to onDestroy, which reads mMessage.
        if (onWriteListener != null) {
          onWriteListener.onSuccess(mPosition, message);
        }
        mMessage = "";
        mDialog.dismiss();
      }

      @Override
      public void onError(VolleyError volleyError, ResponseError error) {
        // On failure the dialog stays open with the text intact. An alert appears only when a
        // ResponseError came back; otherwise nothing is shown.
        if (error != null) {
          MMAlert.showAlert(mContext, error.getMsg(), "温馨提示");
        }
      }
    });
  }

  /**
   * Call this after newInstance and before the dialog is shown; until then the callbacks are
   * skipped by their null checks.
   */
  public void setOnWriteListener(OnWriteMessageListener onWriteListener) {
    this.onWriteListener = onWriteListener;
  }
}

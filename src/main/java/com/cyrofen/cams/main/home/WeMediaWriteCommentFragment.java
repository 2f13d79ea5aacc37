/*
 * Shows a dialog pinned to the bottom of the screen for writing a comment or a reply on a topic,
 * with a text field that switches between the soft keyboard and an emoji panel. newInstance packs
 * the topic and the reply target into arguments, onCreate reads them back, and onCreateView builds
 * the views and wires them through initEvent. The text watcher keeps mMessage equal to the field's
 * text, so it always holds the current draft, which onDestroy hands back through
 * OnWriteCommentListener.onClose. Tapping submit posts the text to the server; on success the
 * listener gets the new comment id, the draft is cleared and the dialog closes.
 */
package com.cyrofen.cams.main.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.android.volley.VolleyError;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.helper.UnitConverterUtils;
import com.cyrofen.cams.network.NetworkService;
import com.cyrofen.emojiparser.EmojiParser;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.EmojiconsWeMediaFragment;
import io.github.rockerhieu.emojicon.MyEmojiconGridFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WeMediaWriteCommentFragment extends DialogFragment implements MyEmojiconGridFragment.OnEmojiconClickedListener, EmojiconsWeMediaFragment.OnEmojiconBackspaceClickedListener, View.OnTouchListener {
    private static final String TAG = "WeMediaWriteCommentFragment";

    MyHandler myHandler = new MyHandler(this);
    /**
     * Holds the fragment only through a WeakReference, so a queued runnable does not keep a closed
     * fragment alive. handleMessage handles no message codes, so in this code work reaches the
     * handler only through postDelayed runnables.
     */
    static class MyHandler extends Handler {
        public final WeakReference<WeMediaWriteCommentFragment> mActivity;
        public MyHandler(WeMediaWriteCommentFragment activity) {
            mActivity = new WeakReference<WeMediaWriteCommentFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WeMediaWriteCommentFragment activity = mActivity.get();
            switch (msg.what) {
                default:
                    break;
            }
        }
    }

    /**
     * Built in onCreateDialog; the request callback dismisses it directly.
     */
    private Dialog mDialog;
    private Context mContext;
    private View mLayout;
    private Button mSubmitBtn;
    private Switch mEmojiSwitch;
    private EmojiconEditText mCommentEditText;
    private FrameLayout mEmojiFramet;
    /**
     * Receives the new comment on success and the draft on destroy; set by setOnWriteListener and
     * may be null.
     */
    private OnWriteCommentListener onWriteListener;
    /**
     * Starts from the "message" argument, then follows the field through afterTextChanged, and
     * becomes an empty string after a successful post.
     */
    public String mMessage;
    /**
     * Echoed back to the listener so the caller can tell which list row the comment belongs to.
     */
    private int mPosition;
    /**
     * mId is sent as topicId, mParentId as parentId when non-empty, and mParentUser sets the reply
     * hint and is passed back on success.
     */
    private String mId, mParentId, mParentUser;
    /**
     * Created on the first add, so it stays null until a listener is registered.
     */
    private ArrayList<OnSoftKeyboardStateChangedListener> mKeyboardStateListeners;


    private boolean mIsSoftKeyboardShowing;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    /**
     * Height given to the emoji panel; measured once in onTouch.
     */
    private int mKeyboardHeight;

    /**
     * The position and strings are stored under keys that onCreate reads back by the same names;
     * parentId, parentUser and message may be null and are then treated as absent.
     */
    public static final WeMediaWriteCommentFragment newInstance(int position, String id, String parentId, String parentUser, String message) {
        WeMediaWriteCommentFragment frag = new WeMediaWriteCommentFragment();
        final Bundle bundle = new Bundle(3);

        bundle.putInt("position", position);
        bundle.putString("id", id);
        bundle.putString("parentId", parentId);
        bundle.putString("parentUser", parentUser);
        bundle.putString("message", message);

        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Enables submit only while the field is non-empty, so the button cannot send an empty
     * comment; afterTextChanged copies the text into mMessage for onDestroy.
     */
    private TextWatcher mEditText = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d(TAG, "beforeTextChanged -> " + s.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG, "onTextChanged -> " + s.toString());
            if (s.length() > 0) {
                mSubmitBtn.setEnabled(true);
            } else {
                mSubmitBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d(TAG, "afterTextChanged -> " + s.toString());
            mMessage = s.toString();
        }
    };

    /**
     * Screen y of the emoji switch's top edge; 0 means it has not been measured yet.
     */
    private int mEditTop;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.emoji_switch) {
            // Runs once: after the first measurement mEditTop is non-zero, so later presses keep
            // the first height.
            if ((mEditTop == 0) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
                float y = event.getY();
                float yy = event.getRawY();
                mEditTop = (int) (yy - y);
                mKeyboardHeight = ScreenUtils.getScreenHeight(mContext) - mEditTop - v.getHeight() - UnitConverterUtils.dip2px(mContext,5.0f);
                MyLog.d(TAG, "y:" + y + ";" + "yy:" + yy + "mEditTopValue:" + mEditTop);

                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mEmojiFramet.getLayoutParams(); //取控件mEmojiFramet当前的布局参数
                linearParams.height = mKeyboardHeight;// 控件的高强制设成输入法高度
                mEmojiFramet.setLayoutParams(linearParams); //使设置好的布局参数应用到控件mEmojiFramet
            }
        }
        // Returning false lets the Switch still handle the event and toggle.
        return false;
    }

    /**
     * Stores the context before onCreate runs, since onCreate needs it for the screen height.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys must match the ones newInstance writes.
        mPosition = getArguments().getInt("position");
        mId = getArguments().getString("id");
        mParentId = getArguments().getString("parentId");
        mParentUser = getArguments().getString("parentUser");
        mMessage = getArguments().getString("message");

        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);

        final int displayHeight = ScreenUtils.getScreenHeight(mContext);
        mIsSoftKeyboardShowing = false;
        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getDialog().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                int visibleBottom = r.bottom;
                int visibleTop = r.top;
                int heightDifference = displayHeight;
            }

        };

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds its own dialog, pinned to the bottom edge at full width, that closes when touched
        // outside.
        mDialog = new Dialog(getActivity(), R.style.WeMediaBottomMenuDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.bottom_dialog_layout);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        return mDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_we_media_write_comment, container);
        mSubmitBtn = mLayout.findViewById(R.id.submit_btn);
        mCommentEditText = mLayout.findViewById(R.id.editEmojicon);
        // The watcher is attached before the saved draft is put back, so restoring the draft also
        // enables submit and sets mMessage.
        mCommentEditText.addTextChangedListener(mEditText);
        if (mMessage != null) {
            mCommentEditText.setText(mMessage);
        }
        if (mParentUser != null) {
            // For a reply, the hint names the user being answered, prefixed with "回复".
            mCommentEditText.setHint("回复"+mParentUser);
        }

        mEmojiSwitch = mLayout.findViewById(R.id.emoji_switch);
        mEmojiFramet = mLayout.findViewById(R.id.emojicons);

        // Removes the dimming behind the dialog, then focuses the field and asks for the keyboard
        // to show as the window opens.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mCommentEditText.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // A touch that reaches the root layout, because no child took it, closes the dialog on
        // release; returning true consumes every such event.
        mLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });

        mCommentEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Back pressed while the field has focus closes the dialog and consumes the key.
                if (i == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // Must run after the view lookups above, since it uses the switch, field, panel and
        // button.
        initEvent();

        // The panel starts hidden, and its emoji grid is loaded now with useSystemDefault set to
        // false.
        mEmojiFramet.setVisibility(View.GONE);
        setEmojiconFragment(false);
        return mLayout;
    }

    /**
     * The switch and the field work as a pair: checked means the emoji panel is showing, unchecked
     * means the keyboard.
     */
    private void initEvent() {
        mEmojiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard and shows the panel, then sets the panel visible again 10ms
                // later through myHandler.
                if (isChecked) {//开启表情
                    imm.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
                    mEmojiFramet.setVisibility(View.VISIBLE);
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEmojiFramet.setVisibility(View.VISIBLE);
                        }
                    }, 10);
                } else {
                    // Asks for the keyboard and hides the panel; the measured mKeyboardHeight is
                    // only logged here.
                    imm.showSoftInput(mCommentEditText, 0);
                    mEmojiFramet.setVisibility(View.GONE);
                    Log.d(TAG, "mKeyboardHeight:"+mKeyboardHeight);
                }
            }
        });

        // Tapping the field goes back to typing. If the switch was checked, unchecking it also
        // runs the listener above, and the keyboard is then requested again here.
        mCommentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                mEmojiFramet.setVisibility(View.GONE);
                mEmojiSwitch.setChecked(false);
                imm.showSoftInput(mCommentEditText, 0);
            }
        });

        // The fragment's own onTouch measures the panel height on the first press of the switch.
        mEmojiSwitch.setOnTouchListener(this);

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment();
            }
        });
    }

    /**
     * Reports the position and the current draft whenever the fragment is destroyed, whether or
     * not it was sent; after a successful send the draft is an empty string.
     */
    public void onDestroy() {
        super.onDestroy();
        if (onWriteListener != null) {
            onWriteListener.onClose(mPosition, mMessage);
        }
    }

    /**
     * Replaces each tab, CR and LF with one space, so "a\r\nb" becomes "a  b" with two spaces;
     * null gives an empty string.
     */
    public String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll(" ");
        }
        return dest;
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Called by the emoji grid; inserts the chosen emoji into the comment field.
        EmojiconsFragment.input(mCommentEditText, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Acts as the emoji panel's backspace key on the comment field.
        EmojiconsFragment.backspace(mCommentEditText);
    }

    /**
     * Puts a new EmojiconsWeMediaFragment into the emojicons container, replacing any earlier one;
     * the child fragment manager ties it to this fragment's lifecycle.
     */
    private void setEmojiconFragment(boolean useSystemDefault) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsWeMediaFragment.newInstance(useSystemDefault))
                .commit();
    }

    private void comment() {
        addCommentRequest();
    }

    /**
     * Shape of the "data" object in the comment response, filled by JsonUtils.jsonToBean; only
     * getId is read here.
     */
    public class CommentBean {
        private String id;
        private int status;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Sends the field's text, passed through EmojiParser.parseToHtmlDecimal, to the comment
     * endpoint. The raw text is captured in a final local so the success callback can pass it on
     * unchanged.
     */
    private void addCommentRequest() {
        final String message = mCommentEditText.getText().toString();
        String str = EmojiParser.parseToHtmlDecimal(message);
        String url = MyApplication.getInstance().getConfig().getServer() +"/api/user/comment";
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", mId);
        // topicType 4 is sent with every comment. parentId is added only for a non-empty reply
        // target, so a top-level comment leaves it out.
        params.put("topicType", 4);
        params.put("message", str);
        if (mParentId != null && mParentId.length() > 0) {
            params.put("parentId", mParentId);
        }
        NetworkService.httpPostJsonObjectRequest(mContext, url, "WeMediaWriteCommentFragment_comment", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                MyLog.d(TAG, json.toString());
                try {
                    // If "data" is missing, JSONException skips the listener call and the draft
                    // clear, but the dialog is still dismissed below.
                    CommentBean bean = (CommentBean) JsonUtils.jsonToBean(json.getString("data"), CommentBean.class);
                    if (onWriteListener != null) {
                        // The listener gets the text as typed, not the converted form sent to the
                        // server.
                        onWriteListener.onSuccess(mPosition, bean.getId(), message, mParentUser);
                    }
                    // Clearing the draft makes the later onClose report an empty message.
                    mMessage = "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mDialog.dismiss();
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // An error without a parsed server response shows nothing; in every error case the
                // dialog stays open with the text in place.
                if (responseError != null) {
                    MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }

    /**
     * Copies ordinary characters unchanged and folds each pair of characters matched by
     * isEmojiCharacter into one token. For codes a and b it emits "#d" followed by (a - 48) + (b -
     * 48) + 16419 and "#". A lone matched character left at the end emits nothing.
     */
    private String getNewContent(String content) {
        StringBuffer stringBuffer = new StringBuffer();
        int place = 0;
        int num = 0;
        for (int i=0; i < content.length(); i++) {
            int a = (int) content.charAt(i);
            if (isEmojiCharacter((char)a)) {
                place++;
                num += (a - 48);
                if (place%2 == 0) {
                    num += 16419;
                    stringBuffer.append("#d"+num+"#");
                    place = 0;
                    num = 0;
                }
            }else{
                stringBuffer.append(content.charAt(i));
            }
        }
        return stringBuffer.toString();
    }

    /**
     * After one second, clears the field and closes the dialog; the second dismiss runs only if
     * the dialog is still showing.
     */
    private void addReferCommentCallback(final JSONObject result) {
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCommentEditText.setText("");
                dismiss();
                if(mDialog.isShowing()){
                    dismiss();
                }
            }
        }, 1000);
    }

    /**
     * Callback type for keyboard shown or hidden, carrying the keyboard height.
     */
    public interface OnSoftKeyboardStateChangedListener {
        void OnSoftKeyboardStateChanged(boolean shown, int keyboardHeight);
    }

    /**
     * Ignores null; the same listener can be added more than once.
     */
    public void addSoftKeyboardChangedListener(OnSoftKeyboardStateChangedListener listener) {
        if (listener != null) {
            if (mKeyboardStateListeners == null) {
                mKeyboardStateListeners = new ArrayList<OnSoftKeyboardStateChangedListener>();
            }

            mKeyboardStateListeners.add(listener);
        }
    }

    /**
     * Removes one matching entry; ignores null and does nothing before the first add.
     */
    public void removeSoftKeyboardChangedListener(OnSoftKeyboardStateChangedListener listener) {
        if (listener != null && mKeyboardStateListeners != null) {
            mKeyboardStateListeners.remove(listener);
        }
    }


    /**
     * onSuccess carries the row position, the new comment id, the typed text and the reply target;
     * onClose carries the position and the draft left at destroy time.
     */
    public interface OnWriteCommentListener {
        public void onSuccess(int position,String id, String message, String parentUser);
        public void onClose(int position, String message);
    }

    public void setOnWriteListener(OnWriteCommentListener onWriteListener) {this.onWriteListener = onWriteListener; }

    /**
     * Returns true for chars outside the listed ranges: control codes other than tab, LF and CR,
     * the surrogate halves 0xD800–0xDFFF, and 0xFFFE and 0xFFFF. A char never goes above 0xFFFF,
     * so the last range matches nothing.
     */
    private boolean isEmojiCharacter(char codePoint) {
        return !((codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
    }


}

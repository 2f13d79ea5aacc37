/*
 * Shows a form for booking a place, either as a new order or, when the launching intent carries a
 * non-empty orderId, as an edit of an existing order. In edit mode the form stays hidden while the
 * order is pulled from the server and filled in, and only then is the place list fetched; a new
 * order fetches the place list at once. The place list feeds a two-level group/place picker, while
 * the room and date pickers are built locally from fixed data. The selected place id moves from
 * the intent, the pulled order or the picker into mPlaceId, and Send checks the fields, posts them
 * and finishes with RESULT_OK on success.
 */
package com.cyrofen.cams;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.interfaces.IPickerViewData;
import com.cyrofen.cams.ViewModel.PlaceOrderPostViewModel;
import com.cyrofen.cams.extended.CustomDatePicker;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.TownPlaceSelectModel;
import com.cyrofen.cams.network.NetworkService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceOrderPostActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PlaceOrderPostActivity";
    private Context mContext;

    private EditText mSponsorEt;
    private EditText mContactEt;
    private EditText mContactNumberEt;
    private TextView mPlaceNameEt;
    private TextView mRoomEt;
    private TextView mStartDateEt;
    private TextView mEndDateEt;
    private EditText mContentsEt;

    private Button mSendBtn;
    private Button mCancelBtn;

    /**
     * Order id from the intent; a non-null, non-empty value puts the screen in edit mode and is
     * sent back as the id key of the post.
     */
    private String mOrderId;
    private String mSponsor;
    private String mContact;
    private String mContactNumber;
    /**
     * Place id shared by several flows: it starts from the intent, is replaced by the pulled order
     * and then by any picker choice, and is what orderPostRequest sends.
     */
    private String mPlaceId;
    private String mPlaceRoom;
    private String mStartDate;
    private String mEndDate;
    private String mContents;

    /**
     * Built by initPlacePicker only after the place list arrives, so it stays null until then.
     */
    private OptionsPickerView mPlacePicker;
    private ArrayList<PlacePickerBean> mPlaceOptions1Items = new ArrayList<>();
    /**
     * Child place names per group, index-parallel with mPlaceOptions1Items, as the two-level
     * picker expects: entry i holds the names under group i.
     */
    private ArrayList<ArrayList<String>> mPlaceOptions2Items = new ArrayList<>();

    private OptionsPickerView mPlaceRoomPicker;
    private ArrayList<PlaceRoomPickerBean> mPlaceRoomOptions1Items = new ArrayList<>();
    /**
     * Both date pickers share the same selectable range, set up in initDatePicker.
     */
    private CustomDatePicker startDatePicker;
    private CustomDatePicker endDatePicker;

    /**
     * Form container hidden while an existing order loads and shown again once its fields are
     * filled.
     */
    private View mMainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so main_layout can be found and hidden before the content view
        // is set.
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.activity_place_order_post, null, true);
        mMainView = rootView.findViewById(R.id.main_layout);
        setContentView(rootView);

        mContext = this;
        Intent intent = getIntent();
        mOrderId = intent.getStringExtra("orderId");
        mPlaceId = intent.getStringExtra("placeId");
        // Edit mode: hide the form and pull the order first; placeSelectRequest is then started
        // from that response so the place picker can preselect the loaded place id.
        if (mOrderId != null && mOrderId.length() > 0) {
            mMainView.setVisibility(View.INVISIBLE);
            placeOrderPostPullRequest();
            LoadingDialog.show(mContext, "");
        } else {
            // New order: the place list is loaded right away, and mPlaceId comes only from the
            // intent, so the picker preselects a place only if that id matches one of the
            // children.
            placeSelectRequest();
        }

        // The requests above are only started here; their handlers use the views looked up in
        // initLayout.
        initLayout();
        initEvent();
    }

    private void initLayout() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's own title, icon and subtitle are cleared so only the custom layout added
        // below shows, with its title centered by the MATCH_PARENT params and CENTER gravity.
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        toolbar.setSubtitle(null);
        setSupportActionBar(toolbar);
        ViewGroup actionbarLayout = (ViewGroup) getLayoutInflater().inflate(
                R.layout.layout_common_actionbar, null);
        TextView title_tv = actionbarLayout.findViewById(R.id.title_tv);
        title_tv.setText("申请场地预约");

        Toolbar.LayoutParams p =
                new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                        Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        p.setMargins(0, 0, 0, 0);
        actionbarLayout.setLayoutParams(p);
        toolbar.addView(actionbarLayout);

        mSponsorEt = findViewById(R.id.order_name_et);
        mContactEt = findViewById(R.id.order_contact_et);
        mContactNumberEt = findViewById(R.id.order_contact_phone_et);
        mStartDateEt = findViewById(R.id.order_prep_start_date_et);
        mEndDateEt = findViewById(R.id.order_prep_end_date_et);
        mPlaceNameEt = findViewById(R.id.order_place_et);
        mRoomEt = findViewById(R.id.order_room_et);
        mContentsEt = findViewById(R.id.order_contents_et);

        mSendBtn = findViewById(R.id.send_btn);
        mSendBtn.setEnabled(true);
        mCancelBtn = findViewById(R.id.back_btn);
        mCancelBtn.setVisibility(View.VISIBLE);

        // The room picker is built here from fixed data, while the place picker waits for the
        // server list.
        initPlaceRoomPicker();
        initDatePicker();
    }

    private void initEvent() {
        mRoomEt.setOnClickListener(this);

        // Tapping the blank form area is routed to onClick, where it hides the soft keyboard.
        findViewById(R.id.main_layout).setOnClickListener(this);
        mStartDateEt.setOnClickListener(this);
        mEndDateEt.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mPlaceNameEt.setOnClickListener(this);
    }

    /**
     * Builds the group and child lists for the two-level place picker and finds the initial
     * selection by matching each child id against mPlaceId. For example, if the id matches the
     * second child of the third group, firstSel becomes 2 and secondSel 1, and that child's name
     * is shown at once; a later match would replace an earlier one, and with no match both stay 0.
     */
    private void initPlacePicker(List<TownPlaceSelectModel> list) {
        int firstSel = 0;
        int secondSel = 0;

        for (int index = 0; index < list.size(); index++) {
            // The group id is turned into a string by concatenation; only the name is shown by the
            // picker.
            mPlaceOptions1Items.add(new PlacePickerBean(""+list.get(index).getId(), list.get(index).getName(), "", ""));

            ArrayList<String> options2Items = new ArrayList<>();
            // Each group's child names go into their own list, added after the loop so indexes
            // stay aligned with the group list.
            for (int j = 0; j < list.get(index).getChilds().size(); j++) {
                options2Items.add(list.get(index).getChilds().get(j).getName());
                if (list.get(index).getChilds().get(j).getId().equals(mPlaceId)) {
                    String name = list.get(index).getChilds().get(j).getName();
                    mPlaceNameEt.setText(name);
                    firstSel = index;
                    secondSel = j;
                }
            }
            mPlaceOptions2Items.add(options2Items);
        }

        //选项选择器
        mPlacePicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = list.get(options1).getName()
                        + list.get(options1).getChilds().get(options2).getName();
                mPlaceNameEt.setText(tx);
                mPlaceId = list.get(options1).getChilds().get(options2).getId();
                MyLog.d(TAG, mPlaceId);
            }
        }).setSelectOptions(firstSel, secondSel).setSubmitText("确定").setCancelText("取消")
                .setTitleText("请选择阵地").setDividerColor(Color.WHITE)
                .setLineSpacingMultiplier(2)
                .setCancelColor(Color.RED)
                .setSubmitColor(Color.RED)
                .setTextColorCenter(Color.RED)//设置选中项文字颜色
                .build();

        mPlacePicker.setPicker(mPlaceOptions1Items, mPlaceOptions2Items);//二级选择器
    }

    /**
     * Room options are a fixed list of five names with ids "0" to "4"; only the name reaches the
     * form, through mRoomEt.
     */
    private void initPlaceRoomPicker() {
        mPlaceRoomOptions1Items.add(new PlaceRoomPickerBean("0", "礼堂", "", ""));
        mPlaceRoomOptions1Items.add(new PlaceRoomPickerBean("1", "讲堂", "", ""));
        mPlaceRoomOptions1Items.add(new PlaceRoomPickerBean("2", "农家书屋", "", ""));
        mPlaceRoomOptions1Items.add(new PlaceRoomPickerBean("3", "排练室", "", ""));
        mPlaceRoomOptions1Items.add(new PlaceRoomPickerBean("4", "其他", "", ""));

        int secondSel = 0;
        // Looks for the option whose name equals the current room text to preselect it; if nothing
        // matches, the first option stays selected.
        for (int j = 0; j < mPlaceRoomOptions1Items.size(); j++) {
            if (mRoomEt.getText().equals(mPlaceRoomOptions1Items.get(j).getName())) {
                secondSel = j;
            }
        }

        mPlaceRoomPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = mPlaceRoomOptions1Items.get(options1).getName();
                mRoomEt.setText(tx);
            }
        }).setSelectOptions(secondSel).setSubmitText("确定").setCancelText("取消")
                .setTitleText("请选择功能区").setDividerColor(Color.WHITE)
                .setLineSpacingMultiplier(2)
                .setCancelColor(Color.RED)
                .setSubmitColor(Color.RED)
                .setTextColorCenter(Color.RED)//设置选中项文字颜色
                .build();
        mPlaceRoomPicker.setPicker(mPlaceRoomOptions1Items);//一级选择器
    }

    /**
     * Sets both date pickers to the range from today at 00:00 to the day three months ahead at
     * 00:00. Calendar clamps the day when adding months, so from a 31st the end falls on the last
     * day of a shorter month.
     */
    private void initDatePicker() {
        String TIME_FORMAT = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA);
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.add(Calendar.MONTH, 3);
        Date endDateDate = selectedDate.getTime();

        String dateFormat = "yyyy-MM-dd";
        // Only the date part is formatted and " 00:00" is appended, so the range starts at
        // midnight today rather than at the current minute.
        String startTime = new SimpleDateFormat(dateFormat, Locale.CHINA)
                .format(new Date()) + " 00:00";
        String endTime = new SimpleDateFormat(dateFormat, Locale.CHINA)
                .format(endDateDate) + " 00:00";
        // The chosen time is written back as text; that text is later read by attemptPost and by
        // onClick to reopen the picker at the same value.
        startDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                mStartDateEt.setText(time);
            }
        },  startTime, endTime);
        startDatePicker.showSpecificTime(true); // 显示时和分
        startDatePicker.setIsLoop(true); // 允许循环滚动

        endDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                mEndDateEt.setText(time);
            }
        },  startTime, endTime);
        endDatePicker.showSpecificTime(true); // 显示时和分
        endDatePicker.setIsLoop(true); // 允许循环滚动
    }

    @Override
    public void onClick(View view) {
        // The input manager is fetched for every click, because several cases hide the keyboard
        // before a picker covers the form.
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (view.getId()) {
            case R.id.order_place_et:
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // the picker exists only after the place list has loaded
                if (mPlacePicker != null) {
                    mPlacePicker.show();
                }
                break;
            case R.id.order_room_et:
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                mPlaceRoomPicker.show();
                break;
            case R.id.order_prep_start_date_et:
                // The picker opens at the text already shown, or at the current time in yyyy-MM-dd
                // HH:mm when the field is empty.
                String startDate = mStartDateEt.getText().toString();
                String dateFormat = "yyyy-MM-dd HH:mm";
                if (startDate.length() == 0) {
                    startDate = new SimpleDateFormat(dateFormat,
                            Locale.CHINA).format(new Date());
                }
                startDatePicker.show(startDate);
                break;
            case R.id.order_prep_end_date_et:
                // An empty end field opens at the start time instead; with both empty the user is
                // asked to choose a start time first and no picker is shown.
                String endDate = mEndDateEt.getText().toString();

                if (endDate.length() == 0) {
                    endDate = mStartDateEt.getText().toString();
                    if (endDate.length() == 0) {
                        MMAlert.showAlert(mContext, "请先选择开始时间", "温馨提示");
                        return;
                    }
                }
                endDatePicker.show(endDate);
                break;
            case R.id.back_btn:
                // Cancel asks for confirmation: the confirm button finishes the activity without a
                // result, and the other button only dismisses the dialog.
                MMAlert.showAlert(mContext, "确定要取消发布吗？", "温馨提示",
                        "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                dialogInterface.dismiss();
                            }
                        });
                break;
            case R.id.send_btn:
                attemptPost();
                break;
            case R.id.main_layout:
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            default:
                break;
        }
    }

    /**
     * Copies every form field into the matching string field and stops at the first empty one, in
     * the order sponsor, contact, phone, start, end, room and contents, showing one alert; only
     * when all are non-empty does it post.
     */
    private void attemptPost() {
        mSponsor = mSponsorEt.getText().toString();
        mContact = mContactEt.getText().toString();
        mContactNumber = mContactNumberEt.getText().toString();
        mStartDate = mStartDateEt.getText().toString();
        mEndDate = mEndDateEt.getText().toString();
        mPlaceRoom = mRoomEt.getText().toString();
        mContents = mContentsEt.getText().toString();

        if (mSponsor.length() == 0) {
            MMAlert.showAlert(mContext, "主办人必需填写", "");
            return;
        } else if (mContact.length() == 0) {
            MMAlert.showAlert(mContext, "联系人必需填写", "");
            return;
        } else if (mContactNumber.length() == 0) {
            MMAlert.showAlert(mContext, "联系电话必需填写", "");
            return;
        } else if (mStartDate.length() == 0) {
            MMAlert.showAlert(mContext, "开始时间必需填写", "");
            return;
        } else if (mEndDate.length() == 0) {
            MMAlert.showAlert(mContext, "结束时间必需填写", "");
            return;
        } else if (mPlaceRoom.length() == 0) {
            MMAlert.showAlert(mContext, "功能区必需填写", "");
            return;
        } else if (mContents.length() == 0) {
            MMAlert.showAlert(mContext, "活动内容必需填写", "");
            return;
        }

        orderPostRequest();
    }

    /**
     * Posts the order fields as JSON; success closes the loading dialog, sets RESULT_OK and
     * finishes, while failure only closes the loading dialog and leaves the form open.
     */
    private void orderPostRequest() {
        final String url = mServer + "/api/place/place-order-post";
        Map<String, Object> postJson = new HashMap<String, Object>();
        // The id key is added only when an order id came with the intent; a new order's body has
        // no id key.
        if (mOrderId != null) {
            postJson.put("id", mOrderId);
        }
        postJson.put("placeId", mPlaceId);
        postJson.put("sponsor", mSponsor);
        postJson.put("contact", mContact);
        postJson.put("contactNumber", mContactNumber);
        // The pickers show minutes only, so ":00" adds the seconds field; a chosen time of 08:30
        // is sent as 08:30:00.
        postJson.put("startDate", mStartDate+":00");
        postJson.put("endDate", mEndDate+":00");
        postJson.put("placeRoom", mPlaceRoom);

        postJson.put("contents", mContents);
        NetworkService.httpPostJsonObjectRequest(mContext,
                url, "PlaceOrderPostActivity_place-order-post",
                postJson, new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LoadingDialog.close();
                        MyLog.i(TAG, jsonObject.toString());
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(VolleyError volleyError,
                                        ResponseError responseError) {
                        LoadingDialog.close();
                    }
                });
    }

    /**
     * Loads the existing order named by mOrderId and fills the form from the data object of the
     * response.
     */
    private void placeOrderPostPullRequest() {
        final String url = mServer + "/api/place/place-order-post-pull";
        Map<String, Object> postJson = new HashMap<>();
        postJson.put("id", mOrderId);
        NetworkService.httpPostJsonObjectRequest(mContext,
                url, "PlaceOrderPostActivity_place-order-post-pull",
                postJson, new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LoadingDialog.close();

                        try {
                            // The data string is mapped onto the order bean; a missing data key
                            // throws JSONException, which is only printed, leaving the form
                            // hidden.
                            PlaceOrderPostViewModel.PlaceOrderBean model =
                                    (PlaceOrderPostViewModel.PlaceOrderBean) JsonUtils.jsonToBean(
                                            jsonObject.getString("data"),
                                            PlaceOrderPostViewModel.PlaceOrderBean.class);
                            String dateFormat = "yyyy-MM-dd HH:mm";
                            // The same minute-level pattern as the date pickers, so the loaded
                            // times can be reopened by the pickers and get the ":00" suffix on
                            // post like picked ones.
                            SimpleDateFormat format = new SimpleDateFormat(dateFormat);

                            mSponsorEt.setText(model.getSponsor());
                            mContactEt.setText(model.getContact());
                            mContactNumberEt.setText(model.getContactNumber());
                            mStartDateEt.setText(format.format(new Date(model.getStartDate())));
                            mEndDateEt.setText(format.format(new Date(model.getEndDate())));
                            mPlaceNameEt.setText(model.getPlaceName());
                            mRoomEt.setText(model.getPlaceRoom());
                            mContentsEt.setText(model.getContents());

                            // The loaded place id replaces the intent's before the place list is
                            // requested, so initPlacePicker preselects this order's place.
                            mPlaceId = model.getPlaceId();
                            mMainView.setVisibility(View.VISIBLE);

                            // Chained here instead of in onCreate, so the place list is matched
                            // against the loaded place id.
                            placeSelectRequest();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError,
                                        ResponseError responseError) {
                        LoadingDialog.close();
                    }
                });
    }

    /**
     * Requests the place groups with an empty JSON body and passes the parsed list to
     * initPlacePicker; failure only closes the loading dialog, so the place picker stays null.
     */
    private void placeSelectRequest() {
        final String url = mServer + "/api/place/place-select";
        Map<String, Object> postJson = new HashMap<>();
        NetworkService.httpPostJsonObjectRequest(mContext,
                url, "PlaceOrderPostActivity_place-select",
                postJson, new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LoadingDialog.close();
                        try {
                            List<TownPlaceSelectModel> list = JsonUtils.getList(
                                    jsonObject.getString("data"), TownPlaceSelectModel.class);
                            initPlacePicker(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError,
                                        ResponseError responseError) {
                        LoadingDialog.close();
                    }
                });
    }

    /**
     * Alternative room chooser as a bottom dialog: a list of the five room names whose click
     * handler writes the chosen name into mRoomEt and cancels the dialog.
     */
    private void showRoomMenuDialog() {
        String roomNames = "礼堂,讲堂,农家书屋,排练室,其他";
        String[] roomNameArray = roomNames.split(",");

        final Dialog dialog = new Dialog(this, R.style.BottomMenuDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.layout_bottom_data_menu_dialog, null);

        dialog.setContentView(root);
        TextView title_tv = root.findViewById(R.id.dialog_title_tv);
        title_tv.setText("请选择功能区");

        RecyclerView recyclerView = root.findViewById(R.id.list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        RoomItemAdapter adapter = new RoomItemAdapter(mContext, iniDatas());
        recyclerView.setAdapter(adapter);

        // The window attributes are changed after show, placing the dialog at the bottom and
        // making it as wide as the screen.
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = (int) getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        lp.alpha = 9.0f; // 透明度
        dialogWindow.setAttributes(lp);
        // The listener is attached after the adapter is set; until then the adapter ignores clicks
        // because its listener is null.
        adapter.setOnListListener(new OnListListener() {
            @Override
            public void onListInteraction(DataHolder holder) {
                mRoomEt.setText(holder.title);
                dialog.cancel();
            }
        });
    }

    /**
     * Returns one holder per room name, in the same order as the room picker, all with the same
     * icon resource; the split must give at least five parts for the fixed indexes 0 to 4.
     */
    public List<DataHolder> iniDatas() {
        String dataTitle = "礼堂,讲堂,农家书屋,排练室,其他";
        String[] dataArray = dataTitle.split(",");

        List<DataHolder> list = new ArrayList<>();
        DataHolder data1 = new DataHolder(dataArray[0], R.drawable.select_ics_service_min);
        DataHolder data2 = new DataHolder(dataArray[1], R.drawable.select_ics_service_min);
        DataHolder data3 = new DataHolder(dataArray[2], R.drawable.select_ics_service_min);
        DataHolder data4 = new DataHolder(dataArray[3], R.drawable.select_ics_service_min);
        DataHolder data5 = new DataHolder(dataArray[4], R.drawable.select_ics_service_min);

        list.add(data1);
        list.add(data2);
        list.add(data3);
        list.add(data4);
        list.add(data5);

        return list;
    }

    /**
     * Row data for the room list: the title shown and written to the form, plus an icon resource
     * id.
     */
    public class DataHolder {
        public String title;
        public int imgId;

        public DataHolder(String title, int imgId) {
            this.title = title;
            this.imgId = imgId;
        }
    }

    /**
     * Shows DataHolder rows and reports a tapped row through OnListListener; only the title is
     * bound, the icon view is looked up but not set here.
     */
    public class RoomItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<DataHolder> list;
        private LayoutInflater inflater;
        public RoomItemAdapter(Context context, List<DataHolder> list) {
            this.list = list;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return this.list.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(
                    inflater.inflate(R.layout.layout_bottom_menu_data_item, parent, false));
        }

        /**
         * Set through setOnListListener; while it is null, row clicks do nothing.
         */
        private OnListListener mListener;

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder)viewHolder;
                holder.title.setText(list.get(position).title);
                // The click handler reads the list at the position bound here, so it reports the
                // holder currently shown in this row.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != mListener) {
                            mListener.onListInteraction(list.get(position));
                        }
                    }
                });
            }
        }

        /**
         * Keeps the row view for the click handler and its icon and title views for binding.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView title;
            final View mView;


            public ViewHolder(View view) {
                super(view);
                mView = view;
                icon = view.findViewById(R.id.item_ic_iv);
                title = view.findViewById(R.id.item_name_tv);
            }

        }
        public void setOnListListener( OnListListener listener) {
            mListener = listener;
        }
    }

    /**
     * Callback for a chosen room row, carrying its DataHolder.
     */
    public interface OnListListener {
        void onListInteraction(DataHolder item);
    }

    /**
     * Group row for the place picker; the picker shows the text from getPickerViewText, which is
     * the name, while the id, description and others are only stored.
     */
    public class PlacePickerBean implements IPickerViewData {
        private String id;
        private String name;
        private String description;
        private String others;

        public PlacePickerBean(String id, String name, String description, String others) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.others = others;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getOthers() {
            return others;
        }

        public void setOthers(String others) {
            this.others = others;
        }

        @Override
        public String getPickerViewText() {
            return name;
        }
    }

    /**
     * Room row for the room picker; like PlacePickerBean it shows its name, and the ids "0" to "4"
     * are not read when a room is chosen.
     */
    public class PlaceRoomPickerBean implements IPickerViewData {
        private String id;
        private String name;
        private String description;
        private String others;

        public PlaceRoomPickerBean(String id, String name, String description, String others) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.others = others;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getOthers() {
            return others;
        }

        public void setOthers(String others) {
            this.others = others;
        }

        @Override
        public String getPickerViewText() {
            return name;
        }
    }

    /**
     * 返回按键监听
     * @param keyCode 键盘按键值
     * @param event 事件
     * @return false为不继续响应，true为继续响应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through the cancel button, so the same confirmation dialog appears; this
        // key press is not passed to super.onKeyDown, leaving the closing to the dialog's confirm
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            mCancelBtn.performClick();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}

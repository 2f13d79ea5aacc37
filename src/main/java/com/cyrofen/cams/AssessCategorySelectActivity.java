/*
 * Lets the user pick assessment categories under a parent id and hands the picks back to the
 * launching screen. onCreate reads parId, builds a toolbar with a custom send button and a
 * one-column list, wires the listeners, then posts the category request. The response is appended
 * to mCatList, which the adapter holds by reference, so it redraws only after a notify call. Row
 * taps from the adapter show that row's notes and, in single-choice mode, move the selected flag.
 * The send button gathers the flagged items into a JSON "result" extra and finishes with
 * RESULT_OK.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.AssessCategorySelectViewModel;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.AssessCategoryModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AssessCategorySelectActivity extends BaseActivity{
    /**
     * Used as the log tag and, with a suffix, as the network request tag in categoryRequest.
     */
    private static String TAG = AssessCategorySelectActivity.class.getSimpleName();

    private Context mContext;

    private RecyclerView mRecyclerView;
    public ViewGroup mActionBarView;
    public Button mSendBtn;

    /**
     * Sent as the parId field of the category request body; read once in onCreate.
     */
    private String mParId;

    /**
     * Shared by reference with mCatAdapter, so changes made here reach the screen only after a
     * notify call on the adapter.
     */
    private List<AssessCategoryModel> mCatList;
    private AssessCategorySelectViewCategoryAdapter mCatAdapter;
    private AssessCategorySelectViewModel viewModel;
    /**
     * When false, the list listener runs the single-choice branch that keeps one row selected.
     */
    private boolean isMultiple;

    private TextView mNotesTv;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_category_select);

        mContext = this;
        // getExtras() must not be null, so the launching intent has to carry extras holding the
        // parId string.
        mParId = getIntent().getExtras().getString("parId");

        viewModel = new AssessCategorySelectViewModel();

        // initLayout must run before initEvent, because initEvent attaches listeners to mSendBtn
        // and mCatAdapter, which are created there.
        initLayout();
        initEvent();

        categoryRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initLayout(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        toolbar.setSubtitle(null);

        setSupportActionBar(toolbar);
        // The custom action bar layout holding send_btn is inflated without a parent, given
        // full-size layout params with a 20 px left margin, and added as a child of the toolbar.
        mActionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_assess_category_actionbar, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        params.setMargins(20,0,0,0);
        mActionBarView.setLayoutParams(params);
        toolbar.addView(mActionBarView);
        mSendBtn = mActionBarView.findViewById(R.id.send_btn);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = findViewById(R.id.list_rv);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        mCatList = new ArrayList<>();

        // The listener starts as null and is set in initEvent; until then the adapter drops clicks
        // because it checks mListener for null.
        mCatAdapter = new AssessCategorySelectViewCategoryAdapter(mCatList, null);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(8));
        mRecyclerView.setAdapter(mCatAdapter);

        mNotesTv = findViewById(R.id.notes_tv);
    }

    public void initEvent(){
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AssessCategoryModel> cats = new ArrayList<>();
                // Collects the selected items in list order; with nothing selected, an empty list
                // is passed to JsonUtils.
                for(int i = 0; i < mCatList.size(); i++){
                    if(mCatList.get(i).getSelected()){
                        cats.add(mCatList.get(i));
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("result", JsonUtils.objectToJson(cats));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mCatAdapter.setOnListListener(new AssessCategorySelectViewCategoryAdapter.OnListListener() {
            @Override
            public void onCategoryListInteraction(AssessCategoryModel item, int position, int action) {
                // Every tap, including a repeat tap on the selected row, shows that category's
                // notes.
                mNotesTv.setText(item.getNotes());

                if(!isMultiple){
                    // Only the first selected row is cleared, which is enough while at most one
                    // row is selected. For example, with row 2 selected and row 5 tapped, row 2 is
                    // cleared and redrawn, then row 5 is set and redrawn.
                    for(int i = 0; i < mCatList.size(); i++){
                        if(mCatList.get(i).getSelected() == true){
                            mCatList.get(i).setSelected(false);
                            mCatAdapter.notifyItemChanged(i);
                            break;
                        }
                    }

                    mCatList.get(position).setSelected(true);
                    mCatAdapter.notifyItemChanged(position);
                }
            }
        });
    }

    private void categoryRequest(){

        // Both callbacks close the dialog, so any finished request dismisses it.
        LoadingDialog.show(mContext,"");

        // The token goes in the query string, while parId goes in the JSON body.
        String url = mServer + "/api/assess/category?token=" + mToken;

        Map<String, Object> params = new HashMap<>();
        params.put("parId", mParId);

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_assess-category", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.close();
                Log.i(TAG, response.toString());

                try {
                    // The whole response is parsed as a CategoryBean and its data list is appended
                    // to mCatList. A parse failure only prints the stack trace and leaves the list
                    // unchanged.
                    AssessCategorySelectViewModel.CategoryBean bean = (AssessCategorySelectViewModel.CategoryBean) JsonUtils.jsonToBean(response.toString(), AssessCategorySelectViewModel.CategoryBean.class);

                    mCatList.addAll(bean.getData());
                    mCatAdapter.notifyDataSetChanged();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                LoadingDialog.close();
            }
        });
    }

    /**
     * Adds mSpace pixels of offset to the right and bottom of each list item. With the 8 passed in
     * initLayout, each row gets an 8 px gap below it and to its right.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration
    {
        int mSpace;

        public SpaceItemDecoration(int space)
        {
            mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            super.getItemOffsets(outRect, view, parent, state);

            outRect.right = mSpace;
            outRect.bottom = mSpace;

            parent.getChildAdapterPosition(view);
        }
    }

}

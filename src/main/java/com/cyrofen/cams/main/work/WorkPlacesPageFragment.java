/*
 * Shows one tab's list of places in a single-column RecyclerView and reports taps on a place to
 * the host. newInstance packs the tab header's title, town id and index into the arguments, and
 * onCreate reads them back. onAttach requires the host to implement the listener and keeps the
 * context that initLayout later uses. onCreateView builds the view once and reuses it after that.
 * Data comes in through setAdapterData before the view exists, or through updateAdapterData once
 * it does.
 */
package com.cyrofen.cams.main.work;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.WorkPlacesViewModel;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.UnitConverterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面模块
 */
public class WorkPlacesPageFragment extends Fragment {

    private static final String TAG = "AreaPlacesPageFragment";

    // 页面传参
    private static final String ARG_TAB_PAGE_ID = "page-id";
    /**
     * Argument keys shared by newInstance and onCreate, so they must match in both.
     */
    private static final String ARG_TAB_PAGE_TITLE = "page-title";
    private static final String ARG_TAB_PAGE_FEATURE = "page-feature";

    //接口调用传参变量
    private String mTabId;
    /**
     * Filled from the arguments in onCreate; these stay null or 0 when the fragment was made
     * without them.
     */
    private String mTabTitle;
    private int mTabFeature;

    private int mColumnCount = 1;

    // 页面布局
    private View mView;

    // 监听对象
    private OnListFragmentInteractionListener mListener;
    // 上下文
    private Context mContext;

    // 数据列表
    private List<WorkPlacesViewModel.PlaceBean.QueryBean> mPlaceList;
    // 数据适配器
    private WorkPlacesViewAdapter mPlaceAdapter;

    // 数据视图
    private RecyclerView mRecyclerView;
    // 视图布局管理器
    private GridLayoutManager mManager;

    /**
     * 页面片段获取
     */
    public static WorkPlacesPageFragment newInstance(WorkPlacesViewModel.PlaceBean.HeadersBean tabItemBean) {
        // Town id is turned into a String with + "", so a town id of 12 is stored as "12".
        WorkPlacesPageFragment fragment = new WorkPlacesPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAB_PAGE_TITLE, tabItemBean.getTitle());
        args.putString(ARG_TAB_PAGE_ID, tabItemBean.getTownId() + "");
        args.putInt(ARG_TAB_PAGE_FEATURE, tabItemBean.getIndex());
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * 页面片段创建
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are missing only when the fragment is made without newInstance.
        if (getArguments() != null) {
            mTabId = getArguments().getString(ARG_TAB_PAGE_ID);
            mTabTitle = getArguments().getString(ARG_TAB_PAGE_TITLE);
            mTabFeature = getArguments().getInt(ARG_TAB_PAGE_FEATURE);
        }
    }

    /**
     * 页面片段绘制
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in mView, so the list, adapter and scroll state carry over
        // when the fragment's view is rebuilt.
        if (mView == null) {
            mView = inflater.inflate(R.layout.layout_places_list, container, false);
            initLayout();
            initEvent();
        } else {
            // A View can have only one parent, so the cached view is taken off its old container
            // before it is returned; adding it again would throw IllegalStateException.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    /**
     * 页面布局初始化
     */
    private void initLayout() {
        mRecyclerView = mView.findViewById(R.id.list_rv);

        // mContext is set in onAttach, which runs before onCreateView, so it is non-null here.
        mManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mManager);


        // If setAdapterData was not called first, the adapter starts with an empty list and shows
        // only its footer row.
        if (mPlaceList == null) {
            mPlaceList = new ArrayList<>();
        }

        // 设置数据需要使用数据适配器
        mPlaceAdapter = new WorkPlacesViewAdapter(mPlaceList, mListener);
        // DP为单位
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(UnitConverterUtils.dip2px(mContext, 2), UnitConverterUtils.dip2px(mContext, 2), UnitConverterUtils.dip2px(mContext, 0), UnitConverterUtils.dip2px(mContext, 0)));
        mRecyclerView.setAdapter(mPlaceAdapter);
    }

    /**
     * 设置页面数据适配器
     */
    public void setAdapterData(List<WorkPlacesViewModel.PlaceBean.QueryBean> placesList) {
        // Takes effect only if called before onCreateView builds the adapter, because the adapter
        // keeps the list it was given; after that, use updateAdapterData.
        mPlaceList = placesList;
    }

    /**
     * 刷新页面数据适配器
     */
    public void updateAdapterData(List<WorkPlacesViewModel.PlaceBean.QueryBean> placesList) {
        mPlaceList = placesList;
        // A new adapter is built instead of notifying the old one, so every row is rebound.
        // mRecyclerView must exist, so call this only after onCreateView.
        mPlaceAdapter = new WorkPlacesViewAdapter(mPlaceList, mListener);
        mRecyclerView.setAdapter(mPlaceAdapter);
    }

    private void initEvent() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; if it does not, attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
        mContext = context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Adapters built after detach get a null listener, and their click handlers check for
        // that.
        mListener = null;
    }

    /**
     * Implemented by the host, which gets the place bean of the row that was tapped.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(WorkPlacesViewModel.PlaceBean.QueryBean item);
    }
}

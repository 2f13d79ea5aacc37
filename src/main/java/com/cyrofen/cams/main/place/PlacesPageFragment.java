/*
 * Holds one tab's page of places in a three-column grid. newInstance packs a header's title, town
 * id and index into the arguments, and onCreate reads them back. The list must be handed over
 * through setAdapterData before the view is built, because initLayout gives that same list object
 * to the adapter. updateAdapterData only asks the adapter to redraw, so callers change the shared
 * list in place and then call it. Taps reach the hosting activity through
 * OnListFragmentInteractionListener.
 */
package com.cyrofen.cams.main.place;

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
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.UnitConverterUtils;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.model.response.place.PlaceListModel;
import com.cyrofen.cams.model.response.place.PlaceListModel.QueryBean;

import java.util.ArrayList;
import java.util.List;

public class PlacesPageFragment extends Fragment {

    private static final String TAG = "PlacesPageFragment";
    private static final String ARG_TAB_PAGE_ID = "page-id";
    private static final String ARG_TAB_PAGE_TITLE = "page-title";
    private static final String ARG_TAB_PAGE_FEATURE = "page-feature";

    private OnListFragmentInteractionListener mListener;

    private Context mContext;

    private String mTabId;
    private String mTabTitle;
    private int mTabFeature;
    private List<QueryBean> mPlaceList;

    private int mColumnCount = 1;

    private View mView;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mManager;
    private PlacesPageFragmentListAdapter mPlaceAdapter;

    public PlacesPageFragment() {
    }

    /**
     * The town id is stored as a string, for example 5 becomes "5".
     */
    public static PlacesPageFragment newInstance(PlaceListModel.HeadersBean headersBean) {
        PlacesPageFragment fragment = new PlacesPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAB_PAGE_TITLE, headersBean.getTitle());
        args.putString(ARG_TAB_PAGE_ID, ""+headersBean.getTownId());
        args.putInt(ARG_TAB_PAGE_FEATURE, headersBean.getIndex());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only when the fragment was not built through newInstance; the
        // fields then keep their defaults.
        if (getArguments() != null) {
            mTabId = getArguments().getString(ARG_TAB_PAGE_ID);
            mTabTitle = getArguments().getString(ARG_TAB_PAGE_TITLE);
            mTabFeature = getArguments().getInt(ARG_TAB_PAGE_FEATURE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so the pager can rebuild this page without losing
        // the list.
        if (mView == null) {
            mView = inflater.inflate(R.layout.layout_places_list, container, false);
            initLayout();
            initEvent();
        } else {
            // A reused view is detached from its old parent first, because a view can have only
            // one parent.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) parent.removeView(mView);
        }

        return mView;
    }

    private void initLayout() {
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.list_rv);
        mManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(mManager);

        // A page given no data shows an empty list rather than failing.
        if (mPlaceList == null)
            mPlaceList = new ArrayList<>();
        mPlaceAdapter = new PlacesPageFragmentListAdapter(mPlaceList, mListener);
        mRecyclerView.addItemDecoration(
                new SpaceItemDecoration(
                        UnitConverterUtils.dip2px(mContext, 2),
                        UnitConverterUtils.dip2px(mContext, 2),
                        UnitConverterUtils.dip2px(mContext, 0),
                        UnitConverterUtils.dip2px(mContext, 0))
        );
        mRecyclerView.setAdapter(mPlaceAdapter);
    }

    /**
     * Only stores the reference; it must be called before the view is created for the adapter to
     * receive this list.
     */
    public void setAdapterData(List<QueryBean> list) {
        mPlaceList = list;
    }

    public void updateAdapterData(List<QueryBean> list) {
        if (mPlaceAdapter != null) {
            // Does nothing before the view exists. The emptiness test reads mPlaceList, so for the
            // search page it reflects searchList after the activity has refilled it.
            if (mPlaceList.size() == 0) {
                mPlaceAdapter.setFooterState(ListFooterModel.FooterState.Empty);
            }
            mPlaceAdapter.notifyDataSetChanged();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other context throws.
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
        // Cleared so the detached fragment no longer holds the activity.
        mListener = null;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(QueryBean item);
    }

    private void initEvent() {
    }
}

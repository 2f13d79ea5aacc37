/*
 * Shows one tab page of the place assessment ranking as a vertical RecyclerView list. newInstance
 * stores the tab header's title and id as fragment arguments, and onCreate reads them back. The
 * host fills the page through setAdapterData, which refills the same mPlaceList the adapter was
 * built over, so data can arrive before or after the view exists. Tapping a row opens
 * PlaceHomeActivity for that place. The host context must implement
 * OnListFragmentInteractionListener, or onAttach throws.
 */
package com.cyrofen.cams.main.place;

import android.content.Context;
import android.content.Intent;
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
import com.cyrofen.cams.model.response.place.PlaceAssessRankingModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class PlaceAssessRankingPageFragment extends Fragment {

    private static final String TAG = "PlaceAssessRankingPageFragment";

    private static final String ARG_TAB_PAGE_ID = "page-id";

    private static final String ARG_TAB_PAGE_TITLE = "page-title";

    private static final String ARG_TAB_PAGE_FEATURE = "page-feature";

    private View mView;

    private String mTabId;

    private String mTabTitle;

    private int mTabFeature;

    private OnListFragmentInteractionListener mListener;

    private GridLayoutManager mManager;

    private PlaceAssessRankingAdapter mPlaceAdapter;

    private List<PlaceAssessRankingModel.QueryBean> mPlaceList;

    private RecyclerView mRecyclerView;

    private Context mContext;

    /**
     * The tab id is stored twice, as a string under ARG_TAB_PAGE_ID and as an int under
     * ARG_TAB_PAGE_FEATURE, so tab id 3 gives "3" and 3.
     */
    public static PlaceAssessRankingPageFragment newInstance(PlaceAssessRankingModel.HeadersBean header) {
        PlaceAssessRankingPageFragment fragment = new PlaceAssessRankingPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAB_PAGE_TITLE, header.getTitle()); // Tab标题.
        args.putString(ARG_TAB_PAGE_ID, header.getTabId() + ""); // Tab标识ID
        args.putInt(ARG_TAB_PAGE_FEATURE, header.getTabId());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PlaceAssessRankingPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTabId = getArguments().getString(ARG_TAB_PAGE_ID);
            mTabTitle = getArguments().getString(ARG_TAB_PAGE_TITLE);
            mTabFeature = getArguments().getInt(ARG_TAB_PAGE_FEATURE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and reused, so initLayout and initEvent run only once. When
        // the view is requested again, it is first removed from its old parent, because adding a
        // view that still has a parent throws IllegalStateException.
        if (mView == null) {
            mView = inflater.inflate(R.layout.layout_place_assess_ranking_list, container, false);
            initLayout();
            initEvent();
        } else {

            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    private void initLayout() {
        mRecyclerView = mView.findViewById(R.id.list_rv);
        // Set the adapter
        mManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mManager);
        // setAdapterData may have filled mPlaceList before the view existed, so an existing list
        // is kept. The adapter then holds this same list instance, which lets later clear/addAll
        // calls show through it.
        if(mPlaceList == null) {
            mPlaceList = new ArrayList<>();
        }
        mPlaceAdapter = new PlaceAssessRankingAdapter(mPlaceList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(UnitConverterUtils.dip2px(mContext, 4)));
        mRecyclerView.setAdapter(mPlaceAdapter);
        // Refreshes at once so that rows loaded before the view existed appear, and an empty list
        // gets its empty footer.
        notifyDataSetChanged();
    }

    private void initEvent() {
        mPlaceAdapter.setOnListListener(new PlaceAssessRankingAdapter.OnListListener() {
            @Override
            public void onPlaceListInteraction(PlaceAssessRankingModel.QueryBean item) {
                // Row taps start PlaceHomeActivity directly with the place name and id; mListener
                // is not called on this path.
                Intent intent = new Intent(mContext, PlaceHomeActivity.class);
                intent.putExtra("placeName", item.getName());
                intent.putExtra("placeId", item.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * The list is refilled in place rather than replaced, so the adapter's reference stays valid.
     * data must not be null, since addAll throws on null. Before the view exists the adapter is
     * null, and only the list is filled.
     */
    public void setAdapterData(List<PlaceAssessRankingModel.QueryBean> data) {
        if(mPlaceList != null) {
            mPlaceList.clear();
        }else {
            mPlaceList = new ArrayList<>();
        }
        mPlaceList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Does nothing until initLayout has created the adapter. An empty list sets the footer to
     * Empty; a non-empty list leaves the footer in whatever state it had before.
     */
    private void notifyDataSetChanged() {
        if (mPlaceAdapter != null) {
            if (mPlaceList.size() == 0) {
                //无记录时，页脚显示为空记录状态
                mPlaceAdapter.setFooterState(ListFooterModel.FooterState.Empty);
            }

            mPlaceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the listener, so mListener is never left
        // null after a successful attach.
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
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(PlaceAssessRankingModel.QueryBean item);
    }
}

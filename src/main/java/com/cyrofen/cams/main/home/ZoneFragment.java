/*
 * Shows the server's list of special entries in a one-column list that pull-to-refresh reloads
 * through ZoneFragmentViewModel. Each request's result comes back through LiveData to
 * specialObserver, which refills the list the adapter shares and redraws it. Tapping an entry
 * opens an activity chosen by its page name, with its query passed as extras, then clears that
 * entry's update count. After each load or tap, the update counts are summed and sent to the host
 * activity, which onAttach requires to implement OnFragmentInteractionListener.
 */
package com.cyrofen.cams.main.home;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.R;
import com.cyrofen.cams.ZoneTopicActivity;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.main.home.viewmodels.ZoneFragmentViewModel;
import com.cyrofen.cams.model.response.hqs.HqsSpecialModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZoneFragment extends Fragment {
    private static final String TAG = "ZoneFragment";

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ZoneFragmentSpecialAdapter mSpecialAdapter;
    /**
     * Created in onCreate and handed to the adapter; the observer changes it in place so the
     * adapter always sees the current entries.
     */
    private List<HqsSpecialModel.QueryBean> mSpecialList;
    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private GridLayoutManager mManager;
    private Context mContext;
    private View mView;
    private ZoneFragmentViewModel viewModel;

    private SharedPreferences mPreferences;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int PAGE_INDEX = 1;

    private String mParam1;
    private String mParam2;
    private long mZoneTopicVer;

    public ZoneFragment() {
        // Required empty public constructor
    }

    public static ZoneFragment newInstance(String param1, String param2) {
        ZoneFragment fragment = new ZoneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpecialList = new ArrayList<>();
        // The fragment is the lifecycle owner, so results are delivered only while it is active.
        viewModel = ViewModelProviders.of(this).get(ZoneFragmentViewModel.class);
        viewModel.getSpecialModel().observe(this, specialObserver);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_zone, container, false);
        initLayout();
        initEvent();
        // Each new view starts a load; the result comes back through specialObserver.
        specialRequest();
        return mView;
    }

    private void initLayout() {
        Toolbar toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.inflateMenu(R.menu.tab_zone_menu);

        mSwipeRefreshLayout = mView.findViewById(R.id.swipe_refresh);
        mRecyclerView = mView.findViewById(R.id.list_rv);
        // A span count of 1 gives a single column.
        mManager = new GridLayoutManager(mContext,1);
        mRecyclerView.setLayoutManager(mManager);
        mSpecialAdapter = new ZoneFragmentSpecialAdapter(mSpecialList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(8));
        mRecyclerView.setAdapter(mSpecialAdapter);

        ImageView noServerView = mView.findViewById(R.id.no_server_iv);
        // A rotation of 345 degrees tilts the image 15 degrees counterclockwise.
        noServerView.setRotation(345.0F);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tab_zone_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the zone_topic item is handled here; other items go to the base class.
        if (item.getItemId() == R.id.zone_topic) {
            startActivity(new Intent(mContext, ZoneTopicActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initEvent() {

        // Clicks arrive as an adapter position, which indexes mSpecialList directly.
        mSpecialAdapter.setListListener(new ZoneFragmentSpecialAdapter.OnListListener() {
            @Override
            public void onListInteraction(int position) {
                HqsSpecialModel.QueryBean bean =  mSpecialList.get(position);
                Intent intent = new Intent();
                try {
                    String page = bean.getNavigate().getPage();

                    // The page name picks the target class by reflection, so page "Foo" opens
                    // com.cyrofen.cams.main.FooActivity. An unknown name throws and is caught
                    // below, and nothing opens.
                    Class cls = Class.forName("com.cyrofen.cams.main."+page+"Activity");
                    intent.setClass(mContext, cls);
                    intent.putExtra("spcTitle", bean.getTitle());
                    // query
                    String query = bean.getNavigate().getQuery();
                    if (query != null && query.length() > 0) {
                        // Query "a=1&b=2" becomes String extras a="1" and b="2". A part without
                        // "=" throws and aborts the launch, and in "a=b=c" the value is "b=c".
                        String[] queryParts = query.split("&");
                        Map<String , String> queryMap = new HashMap<>();
                        for (String part : queryParts) {
                            String[] kv = part.split("=", 2);
                            intent.putExtra(kv[0], kv[1]);
                        }
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 更新状态
                bean.setUpdateCount(0);
                // This runs after the try, so the count is cleared and the total is re-sent even
                // if the launch failed.
                mSpecialAdapter.notifyItemChanged(position);
                reportRedDot();

            }
        });

        // Refresh starts the same request as the initial load.
        setRefreshListener();
    }

    private void setRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                specialRequest();
            }
        });
    }

    /**
     * Sends version 0 on every request; the ViewModel posts the result to the observed LiveData
     * rather than returning it.
     */
    private void specialRequest() {
        String url = MyApplication.getInstance().getConfig().getServer()+"/api/hqs/hqs-special";
        Map<String, Object> params = new HashMap<>();
        params.put("version", 0);
        viewModel.specialRequest(mContext, url, params);
    }

    Observer<HqsSpecialModel> specialObserver = new Observer<HqsSpecialModel>() {
        @Override
        public void onChanged(@Nullable HqsSpecialModel hqsSpecialModel) {
            // The refresh spinner stops on every result, including null; the list changes only
            // when a model arrives.
            mSwipeRefreshLayout.setRefreshing(false);
            if (hqsSpecialModel != null) {
                // Clearing and refilling keeps the same list object the adapter holds.
                mSpecialList.clear();
                mSpecialList.addAll(hqsSpecialModel.getQuery());
                mSpecialAdapter.notifyDataSetChanged();
                reportRedDot();
            }
        }
    };

    /**
     * Sums the update counts of all entries, so counts 2, 0 and 3 report 5, and passes the total
     * to the host activity.
     */
    private void reportRedDot() {
        int num = 0;
        for (HqsSpecialModel.QueryBean bean : mSpecialList) {
            num += bean.getUpdateCount();
        }
        mListener.OnZoneRedNotInteraction(num);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach with a RuntimeException
        // instead of later.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mContext = context;
    }

    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host activity once the fragment is detached from it.
        mListener = null;
    }

    /**
     * Receives the total update count after every load and every tap.
     */
    public interface OnFragmentInteractionListener {
        void OnZoneRedNotInteraction(int num);
    }
}

/*
 * Lets the user pick a nearby place and returns it to the caller. It reads a "location" extra and
 * posts it with a keyword to the nearby-search endpoint. Each returned place is listed as its name
 * and address, and the tapped place's location and address go back as the activity result. mPlaces
 * and the adapter are refilled together in the response handler, so a list position indexes both.
 * A request goes out with an empty keyword when the screen opens, and again on every text change.
 */
package com.cyrofen.cams;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择位置：places near the given location ("lng,lat"), narrowed by a keyword. A tap returns the place's
 * location and address.
 */
public class LocationSearchActivity extends BaseActivity {
    private static final String TAG = "LocationSearchActivity";

    private String mLocation;
    /**
     * Holds the raw place objects in step with the adapter's display strings, so entry i here is
     * row i on screen.
     */
    private final List<JSONObject> mPlaces = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);
        mLocation = getIntent().getStringExtra("location");

        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = findViewById(R.id.list_lv);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position maps straight into mPlaces because searchRequest rebuilds
                // both lists in the same loop.
                JSONObject place = mPlaces.get(position);
                Intent data = new Intent();
                data.putExtra("location", place.optString("location"));
                data.putExtra("address", place.optString("address"));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        EditText searchEt = findViewById(R.id.search_et);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends the whole current text as a new request, so typing "ab" sends
                // "a" and then "ab".
                searchRequest(s.toString());
            }
        });
        // The first request uses an empty keyword so the list is filled before the user types
        // anything.
        searchRequest("");
    }

    private void searchRequest(String keyword) {
        String url = mServer + "/api/location/nearby-search";
        Map<String, Object> params = new HashMap<>();
        params.put("location", mLocation);
        params.put("keyword", keyword);
        NetworkService.httpPostJsonObjectRequest(this, url, TAG + "_nearby-search", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The response is expected to look like {"data":{"query":[...]}}. If either
                    // key is missing, the JSONException is thrown before the clears below, so the
                    // previous rows stay on screen.
                    JSONArray query = response.getJSONObject("data").getJSONArray("query");
                    mPlaces.clear();
                    mAdapter.clear();
                    for (int i = 0; i < query.length(); i++) {
                        JSONObject place = query.getJSONObject(i);
                        mPlaces.add(place);
                        // Each row shows the name, a newline, then the address; optString gives ""
                        // for a missing key.
                        mAdapter.add(place.optString("name") + "\n" + place.optString("address"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
            }
        });
    }
}

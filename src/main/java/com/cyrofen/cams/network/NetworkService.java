/*
 * Sends the app's HTTP calls through Volley queues and hands the results to callback interfaces.
 * Each method first cancels queued requests that carry its tag, then builds one request and queues
 * it. The JSON POST path does the most work. It signs the body with the user's token and secret
 * into headers, and keeps the smallest round-trip time and the server clock offset from it in the
 * app config. On error code 1001 it sends the user to login, and when no response body arrives it
 * offers a retry dialog. The GET, JSON POST and string POST listeners set a shared static dialog
 * flag back to true.
 */
package com.cyrofen.cams.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.helper.EncryptUtils;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.MyAccount;
import com.cyrofen.cams.helper.MyNetworkSingleton;
import com.cyrofen.cams.helper.ResponseBitmapCallback;
import com.cyrofen.cams.helper.ResponseCallback;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.main.account.LoginActivity;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkService {
	private static String TAG = "NetworkService";
	private static final int MSG_SHOW_DIALOG = 0X01;
	private static Handler mHandler = new Handler();
	/**
	 * Shared by all calls; setDialogState and the GET, JSON POST and string POST listeners are the
	 * only writers shown.
	 */
	private static boolean mDialogState = true;
	private static final SecureRandom RANDOM = new SecureRandom();
    public static void setDialogState(boolean dialogState) {
        mDialogState = dialogState;
    }
	/**
	 * Queues a GET on the application-wide queue; the raw body string reaches callback.onSuccess
	 * and any Volley failure reaches callback.onError unchanged.
	 */
	public static void httpGetRequest(final Context context, final String url, final String tag, final ResponseCallback callback){

        final RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
        // Cancelling by tag first means a repeated call with the same tag drops the earlier
        // pending one, so only the latest answer is delivered.
        mQueue.cancelAll(tag);
        StringRequest request = new StringRequest(Method.GET, url, new Listener<String>() {
            public void onResponse(String str) {
                mDialogState = true;
                callback.onSuccess(str);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                mDialogState = true;
                callback.onError(arg0);
            }
        });
        request.setTag(tag);
        mQueue.add(request);
    } 
	/**
	 * On success the callback gets the parsed object. On failure it gets the Volley error plus the
	 * server's parsed error body, or null for that body when none came back. Code 1001 with an
	 * Activity context is the exception: it opens the login screen and calls no callback.
	 */
	public static void httpPostJsonObjectRequest(final Context context, final String url, final String tag
			, final Map<String, Object> param, final ResponseJsonCallback callback){
		final RequestQueue mQueue = MyNetworkSingleton.getInstance(context).getRequestQueue();
		// Only this queue is searched, and it is a different queue from the other methods.
		// Requests tagged below with the same tag are dropped, so the newest call alone delivers.
		mQueue.cancelAll(tag);
		// Built once, so the body that is sent and the string signed in getHeaders come from the
		// same object.
		final JSONObject jsonParam = new JSONObject(param);
		// Taken before the request is queued, so the measured time includes queue wait as well as
		// the round trip.
		final long startNetworkRequestTime = System.currentTimeMillis();
		final long minNetworkRequestTime = MyApplication.getInstance().getConfig().getMinNetworkRequestTime();
		final long minTimeDiff = MyApplication.getInstance().getConfig().getMinTimeDiff();
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Method.POST, url, (JSONObject)jsonParam
				, new Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				try {
					long currentTimeMillis = System.currentTimeMillis();
					// Worked example: start at 1000 ms and response at 1300 ms give timeDiff 300.
					// If the stored minimum is 0 (unset) or above 300, a server timestamp of 5000
					// stores offset 5000 − 1300 = 3700 and minimum 300. Slower replies never
					// overwrite a faster sample's offset.
					long timeDiff = currentTimeMillis - startNetworkRequestTime;
					// 记录最小网络请求与服务器时间差
					if(minNetworkRequestTime == 0 || timeDiff < minNetworkRequestTime){
						// This is stored after getLong, so a response without "timestamp" changes
						// neither the minimum nor the offset.
						long timeStamp = response.getLong("timestamp");
						long setMinTimeDiff = timeStamp - currentTimeMillis;
						MyApplication.getInstance().getConfig().setMinTimeDiff(setMinTimeDiff);
						MyApplication.getInstance().getConfig().setMinNetworkRequestTime(timeDiff);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				MyLog.d(TAG, "时间==========："+MyApplication.getInstance().getConfig().getMinTimeDiff()+"|"+TimeUtils.dateDiff(MyApplication.getInstance().getConfig().getMinTimeDiff()));
				mDialogState = true;
				Log.i("### onResponse", "POST_JsonObjectRequest:"+response.toString());
				callback.onSuccess(response);
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				mDialogState = true;
				Log.e(TAG+"onErrorResponse", "url:"+url+",POST_JsonObjectRequest:"+error.toString());
				NetworkResponse networkResponse = error.networkResponse;
				// A non-empty body is parsed as a ResponseError. No response at all (such as a
				// timeout or no connection), or an empty body, takes the alert branch.
				if(networkResponse != null && networkResponse.data.length >0 ){
					// 网络通畅
					ResponseError responseError = (ResponseError) JsonUtils.jsonToBean(new String(networkResponse.data), ResponseError.class);
					// The token is cleared before LoginActivity starts, and the current activity
					// is finished, so the user lands on login. A non-Activity context with code
					// 1001 falls through to onError.
					if(1001 == responseError.getCode() && context instanceof Activity) {
						MyAccount.getInstance().setMyInfo("token", "");
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("QUESID", 1001);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						((Activity)context).finish();
					}else{
						callback.onError(error, responseError);
					}
				}else{
					// 网络异常
					MMAlert.showAlert(context, "网络请求出错，请试一次", "温馨提示", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The retry re-runs the whole call with the same arguments, and
							// the onError after this alert has already fired. The callback can therefore see a
							// failure and then a later result.
							httpPostJsonObjectRequest(context, url, tag, param, callback);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
						}
					});
					callback.onError(error, null);
				}
			}
		}){
            // Volley calls this while sending. Headers are added only when both token and secret
            // are non-null; otherwise the map is empty. Sign is "0", then the 13-character nonce,
            // then DoSignature over body&timestamp&nonce keyed by secret, so the nonce travels
            // inside Sign.
            @Override
            public Map<String, String> getHeaders(){
            	Map<String, String> headers = new LinkedHashMap<String, String>();
        		String secret = MyApplication.getInstance().getUser_2().getSecret();
				String token = MyApplication.getInstance().getUser_2().getToken();
				if(token != null && secret != null){
        			// Local clock in milliseconds; the stored server offset from the response path
        			// is not applied here.
        			long timestamp = System.currentTimeMillis();
        			String nonce = createRandom(false , 13);
        			String bodyString = jsonParam.toString();
        			String sign = "0" + nonce  + EncryptUtils.DoSignature(bodyString+"&"+timestamp+"&"+nonce, secret);
        			headers.put("Token", token);
        			headers.put("Timestamp", String.valueOf(timestamp));
        			headers.put("Sign", sign);
        		}
				return headers;
            }
      };
      
      // A 25 s timeout with zero retries and backoff 1.0: a timed-out POST fails once, and it is
      // resent only through the alert's retry button.
      jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
      jsonObjRequest.setTag(tag);
      mQueue.add(jsonObjRequest);
    }
	 
	/**
	 * Builds length characters from the table: digits only when numberFlag is true, otherwise
	 * digits plus lowercase letters without l and o (34 characters, each a digit with chance
	 * 10/34). The whole string is redrawn until it holds at least two digits. That is the loop's
	 * only exit, so length must be 2 or more.
	 */
	public static String createRandom(boolean numberFlag,int length){
		String retStr = "";
		String strTable = numberFlag ? "1234567890" : "1234567890abcdefghijkmnpqrstuvwxyz";
		int len = strTable.length();
		boolean bDone = true;
		do {
		retStr = "";
		int count = 0;
		for (int i = 0; i < length; i++) {
		int intR = RANDOM.nextInt(len);
		char c = strTable.charAt(intR);
		if (('0' <= c) && (c <= '9')) {
		count++;
		}
		retStr += strTable.charAt(intR);
		}
		if (count >= 2) {
		bDone = false;
		}
		} while (bDone);
		return retStr;
	}
	/**
	 * Sends param as form fields through getParams on the application queue; the listeners only
	 * log the result and reset the dialog flag.
	 */
	public static void httpPostStringRequest(final Context context, String url, final String tag
			, final Map<String, String> param, final ResponseCallback callback) {
		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		mQueue.cancelAll(tag);
		
        StringRequest stringRequest = new StringRequest(Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	mDialogState = true;
                    	Log.i("### onResponse", "POST_StringRequest:"+response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	mDialogState = true;
                    	Log.e("### onErrorResponse", "POST_StringRequest:"+error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return param;
            }
        };
        mQueue.add(stringRequest);
        
    }
	
	/**
	 * Fetches a bitmap on the application queue and forwards it, or the error, to callback.
	 */
	public static void httpImageRequest(final Context context, String url, final String tag
			, final ResponseBitmapCallback callback) {
		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		mQueue.cancelAll(tag);
		
		ImageRequest imageRequest = new ImageRequest(url,
				new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				callback.onSuccess(response);
			}
		},
		//这里分别为 允许的最大宽，允许的最大高，缩放方式，像素属性，错误回调
		0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("### onErrorResponse", "POST_StringRequest:"+error.toString());
				callback.onError(error);
			}
		});
		mQueue.add(imageRequest);
        
    }
	
	/**
	 * Only cancels pending requests with this tag on the application queue.
	 */
	public static void downloadVideoSoFile(final Context context, final String tag){
		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		mQueue.cancelAll(tag);
	}

}

/*
 * Uploads JPEG bytes as a multipart/form-data POST over HttpURLConnection and reads back the
 * server's text reply. Both upload methods follow the same steps. They draw a random boundary and
 * nonce, write the sorted non-file parameters as text parts, and sign the content type with the
 * current user's secret into Token, Timestamp and Sign headers. They then stream the image parts
 * and the closing boundary and read the reply. uploadImage returns the reply string, while
 * multipleUploadImage reports byte progress and a parsed result through a listener that it also
 * stores in a static field.
 */
package com.cyrofen.cams.network;

import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.helper.EncryptUtils;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.model.ImageUploadModels;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UploadFileUtils {

	private static String TAG = "UploadFileUtils";
	private static final SecureRandom RANDOM = new SecureRandom();
	
	/**
	 * Static, so each multipleUploadImage call replaces it for every caller; the upload itself
	 * reports through its own parameter.
	 */
	private static MultipleImageUploadListener mMultipleImageUploadListener;
	/**
	 * onUploadProgress gets 0–100 percent of image bytes written; onUploadComplete is called at
	 * most once per upload, with the parsed reply or a locally built failure.
	 */
	public interface MultipleImageUploadListener{
		void onUploadProgress(int progress);

		void onUploadComplete(ImageUploadModels.MultipleImageRes multipleImageRes);
	}
/**
 * 以HTTP表单形式上传文件
 * @param requestUrl 请求地址
 * @param params 请求参数不包括文件
 * @param img 上传的图片数据
 * @return 服务器端返回的数据
 * @throws Exception 
 */
public static String uploadImage(String requestUrl,  Map<String,Object> params, byte[] img) throws Exception{ 
  // params must hold a "name" entry, because its toString becomes the filename; without one a
  // NullPointerException is thrown before anything is written. Returns null when reading the reply
  // throws.
  OutputStream out = null;
  String response = null;
  HttpURLConnection urlConnection = null;
  //创建分隔符boundary，保证唯一，服务器端可以通过boundary来得到POST表单数据
  String UUID = java.util.UUID.randomUUID().toString();
  String secret = MyApplication.getInstance().getUser_2().getSecret();
  String token = MyApplication.getInstance().getUser_2().getToken();
  // 13-character nonce, sent as the part of Sign after the leading "0".
  String nonce = createRandom(false , 13);
  //创建URL对象并打开比链接
  URL url = new URL(requestUrl);
  try{
   String BOUNDARY = "----"+UUID; 
   String contentType = "multipart/form-data; boundary="+BOUNDARY;
   urlConnection = (HttpURLConnection) url.openConnection();
   //设置请求头参数
	 urlConnection.setRequestProperty("Content-Type", contentType);
   urlConnection.setDoOutput(true);
   urlConnection.setDoInput(true);
   urlConnection.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
   urlConnection.setRequestProperty("Accept", "*/*");
   urlConnection.setRequestMethod("POST");
   long timestamp = System.currentTimeMillis();
   String bodyString ="";
   //构建请求体
   StringBuffer sb = new StringBuffer();
   Set<String> keySet = params.keySet();
   ArrayList<String> list = new ArrayList<String>(keySet);
   // Sorting makes the text parts go out in key order, whatever the map's own iteration order is.
   Collections.sort(list);
   int i=0;
   for(; i<list.size(); i++){
     // A "_File" key is left out of the text parts; the file part is written separately below.
     if(!"_File".equals(list.get(i))){
       sb.append("--"+BOUNDARY+"\r\n");
       sb.append("Content-Disposition: form-data; name=\"");
       sb.append(list.get(i));
       sb.append("\"\r\n\r\n");
       sb.append(params.get(list.get(i)));
       sb.append("\r\n");
       bodyString =  bodyString+list.get(i)+"="+params.get(list.get(i));
     }
   }
   // The signature covers only the Content-Type value (which carries the boundary), the timestamp
   // and the nonce, not the form fields or image bytes.
   String sign = "0" + nonce  + EncryptUtils.DoSignature(contentType+"&"+timestamp+"&"+nonce, secret);	
   System.out.println(sign);
   // Headers must be set before getOutputStream connects; HttpURLConnection throws
   // IllegalStateException for properties set after connecting.
   urlConnection.setRequestProperty("Token", token);
   urlConnection.setRequestProperty("Timestamp", String.valueOf(timestamp));
   urlConnection.setRequestProperty("Sign", sign);
   sb.append("--"+BOUNDARY+"\r\n");
   sb.append("Content-Disposition: form-data; name=\"_File\";");
   sb.append("filename=\"" + params.get("name").toString() + "\"")
   	.append("\r\n").append("Content-Type: image/jpeg").append("\r\n\r\n");	
  
     out = urlConnection.getOutputStream();
     out.write(sb.toString().getBytes());
   //文件正文部分
   out.write(img);
   //结尾部分
   byte[] foot = ("\r\n--"+BOUNDARY+"--\r\n").getBytes();//定义最后数据分隔线
   // The foot starts with CRLF because the image bytes end without one; it closes the file part
   // before the final --boundary--.
   out.write(foot);
   out.flush();
   
   // A non-200 status is read from the error stream. An exception while reading leaves response
   // null instead of propagating, while earlier failures do propagate.
   try{
	  	int stateCode = urlConnection.getResponseCode();
	  	if(stateCode == 200){
	  		response = getWebSource(urlConnection.getInputStream());
	  	}else{
	  		response = getErrorSource(urlConnection);
	  	}
	  }catch(Exception e){
		  e.printStackTrace();
	  }
  }finally{
    // Close errors are swallowed so that disconnect still runs.
    try {
     if(out!=null)
       out.close();
    } catch (Exception e) {}
        if(urlConnection!=null)urlConnection.disconnect();
  }
  return response;
}

	/**
	 * 以HTTP表单形式上传多张图片
	 * @param requestUrl 请求地址
	 * @param params 请求参数不包括文件
	 * @param imgList 上传的图片数据
	 * @param multipleImageUploadListener 上传进度与结果回调
	 * @throws Exception
	 */
	public static void multipleUploadImage(String requestUrl, Map<String,Object> params, List<byte[]> imgList, MultipleImageUploadListener multipleImageUploadListener) throws Exception{
		// Assigned before anything can fail, so the static field holds this call's listener even
		// if the upload throws.
		mMultipleImageUploadListener = multipleImageUploadListener;

		OutputStream out = null;
		//创建分隔符boundary，保证唯一，服务器端可以通过boundary来得到POST表单数据
		String UUID = java.util.UUID.randomUUID().toString();
		String secret = MyApplication.getInstance().getUser_2().getSecret();
		String token = MyApplication.getInstance().getUser_2().getToken();
		String nonce = createRandom(false , 13);
		//创建URL对象并打开比链接
		URL url = new URL(requestUrl);
		String BOUNDARY = "----"+UUID;
		String contentType = "multipart/form-data; boundary="+BOUNDARY;
		// Opened before the try, so the finally below always has a connection to disconnect.
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		//设置请求头参数
		urlConnection.setRequestProperty("Content-Type", contentType);
		urlConnection.setDoOutput(true);
		urlConnection.setDoInput(true);
		urlConnection.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
		urlConnection.setRequestProperty("Accept", "*/*");
		urlConnection.setRequestMethod("POST");
		long timestamp = System.currentTimeMillis();
		String bodyString ="";
		//构建请求体
		StringBuffer sb = new StringBuffer();
		Set<String> keySet = params.keySet();
		ArrayList<String> list = new ArrayList<String>(keySet);
		Collections.sort(list);
		int i=0;
		for(; i<list.size(); i++){
			if(!"_File".equals(list.get(i))){
				sb.append("--"+BOUNDARY+"\r\n");
				sb.append("Content-Disposition: form-data; name=\"");
				sb.append(list.get(i));
				sb.append("\"\r\n\r\n");
				sb.append(params.get(list.get(i)));
				sb.append("\r\n");
				bodyString =  bodyString+list.get(i)+"="+params.get(list.get(i));
			}
		}
		String sign = "0" + nonce  + EncryptUtils.DoSignature(contentType+"&"+timestamp+"&"+nonce, secret);
		System.out.println(sign);
		urlConnection.setRequestProperty("Token", token);
		urlConnection.setRequestProperty("Timestamp", String.valueOf(timestamp));
		urlConnection.setRequestProperty("Sign", sign);

		try{
		out = urlConnection.getOutputStream();
		out.write(sb.toString().getBytes());

		// Counts image bytes only, not part headers or boundaries, summed into an int.
		int allSize = 0;
		for(int j = 0; j < imgList.size(); j++){
			allSize += imgList.get(j).length;
		}
		long haveWriteSize = 0;
		for(int j = 0; j < imgList.size(); j++){
			byte[] img = imgList.get(j);
			StringBuffer imgStr = new StringBuffer();
			//文件正文部分
			//把文件已流文件的方式 推入到url中
			imgStr.append("--"+BOUNDARY+"\r\n");
			imgStr.append("Content-Disposition: form-data; name=\"_File\";");
			// Files are named by list index (0.jpg, 1.jpg and so on), all under the same field
			// name _File.
			imgStr.append("filename=\"" + j + ".jpg\"")
					.append("\r\n").append("Content-Type: image/jpeg").append("\r\n\r\n");

			out.write(imgStr.toString().getBytes());

			haveWriteSize += img.length;
			out.write(img);
			//末尾加个换行
			out.write("\r\n".getBytes());
			// Worked example: images of 300 and 700 bytes report 30, then 100. If every image is
			// empty, 0/0 in float is NaN and the int cast gives 0.
			multipleImageUploadListener.onUploadProgress((int)((float)haveWriteSize / allSize * 100));
		}
		//结尾部分
		byte[] foot = ("--"+BOUNDARY+"--\r\n").getBytes();//定义最后数据分隔线
		// No leading CRLF here, because each image part already ended with one.
		out.write(foot);
		out.flush();

		String response = null;
		//如果请求成功
		ImageUploadModels.MultipleImageRes multipleImageRes = new ImageUploadModels.MultipleImageRes();
		try{
			int stateCode = urlConnection.getResponseCode();
			// Only 200 and 401 produce a body. Any other status, or an exception while reading,
			// leaves response null, which becomes code 1 with the local message.
			if(stateCode == 200){
				response = getWebSource(urlConnection.getInputStream());
			}else if(stateCode == 401){
				response = getErrorSource(urlConnection);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		if(response != null){
			// jsonToBean replaces the default object, so code and message come from the server
			// reply, including the 401 error text.
			multipleImageRes = (ImageUploadModels.MultipleImageRes) JsonUtils.jsonToBean(response, ImageUploadModels.MultipleImageRes.class);
		}else{
			multipleImageRes.setCode(1);
			multipleImageRes.setMsg("网络请求出错！");
		}

		// Called inside the try: if a write throws, the exception leaves the method and
		// onUploadComplete is never called.
		multipleImageUploadListener.onUploadComplete(multipleImageRes);
		}finally{
			try {
				if(out!=null)
					out.close();
			} catch (Exception e) {}
			urlConnection.disconnect();
		}
	}

	/**
	 * Joins lines with their line breaks removed, decoding with the platform default charset.
	 */
	private static String getWebSource(InputStream is) throws IOException{
		String result;
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuffer stringBuffer = new StringBuffer();

		while((result = reader.readLine()) != null) {
			stringBuffer.append(result);
		}
		reader.close();
		return stringBuffer.toString();

	}

	/**
	 * Keeps a CRLF after each line and decodes as UTF-8, unlike getWebSource.
	 */
	private static String getErrorSource(HttpURLConnection conn) throws IOException{
		InputStream errorStream = conn.getErrorStream(); /*错误信息*/
		BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));
		String line;
		StringBuffer errorInfo = new StringBuffer();
		while((line = reader.readLine()) != null){
			errorInfo.append(line);
			errorInfo.append("\r\n");
		}
		reader.close();
		return errorInfo.toString();
	}

	/**
	 * Same logic as NetworkService.createRandom: it redraws until the string holds two or more
	 * digits, so a length below 2 never returns.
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
}

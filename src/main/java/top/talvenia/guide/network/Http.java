/*
 * Builds the guide app's server calls, sends each as an xUtils POST and turns each reply into a
 * ModelResult for the caller's HttpCallBack. Each public API method fills a JSONObject, or a
 * multipart entity for uploads, and goes through post or upload to _post. _post stores the context
 * and callback, checks connectivity, may show a loading dialog and calls httpPost with
 * Constant.urlBase prefixed. httpPost's handler dismisses the dialog, reports failures by toast
 * and passes the body to toModelResult, which either redirects on certain codes or builds the
 * result given to the callback.
 */
package top.talvenia.guide.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

import top.talvenia.guide.R;
import top.talvenia.guide.activity.LoginActivity;
import top.talvenia.guide.base.Constant;
import top.talvenia.guide.widget.HKDialogLoading;

/**
 * Wraps the app's JSON and multipart POST calls. Each request stores its context, callback and
 * loading dialog in instance fields; httpPost hands the dialog and callback to that request's own
 * response handler, so a newer call on the same instance does not take them.
 */
public class Http {
	/**
	 * Context of the latest _post call. Toasts, the broadcast, the login activity start and the
	 * connectivity check all use it, and the reply handler reads this field rather than a copy, so
	 * replies to an earlier request use the newer context.
	 */
	private Context	 context;
	/**
	 * Replaced only when a call asks for a dialog; httpPost copies whatever it holds at send time
	 * into that request's handler.
	 */
	private HKDialogLoading dialogLoading;
	private HttpCallBack callBack;

	/**
	 * Shared path for every JSON and multipart call. The fields are set first because
	 * isOpenNetwork reads context and httpPost copies callBack when it sends.
	 */
	private void _post(boolean isShowDialogLoading, String url, Context context, HttpEntity bodyEntity, HttpCallBack callBack) throws Exception {
		this.context = context;
		this.callBack = callBack;

		// The prepared entity becomes the whole body: a UTF-8 JSON string from post or the parts
		// from upload.
		RequestParams params = new RequestParams();
		params.setBodyEntity(bodyEntity);

		// With no usable network only a toast is shown; no request is made and the callback is
		// never called.
		if (!isOpenNetwork()) {
			Toast.makeText(context, "请求失败，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			if (isShowDialogLoading) {
				dialogLoading = new HKDialogLoading(context, R.style.hk_dialog);
				// Not cancelable, so it stays up until the reply handler dismisses it in onSuccess
				// or onFailure.
				dialogLoading.setCancelable(false);
				dialogLoading.show();
			}

			// url is a path such as /api/guide/login and gets the base prefixed here, while
			// httpPost sends whatever url it is given.
			httpPost(Constant.urlBase + url, params);
		}
	}

	/**
	 * Sends to the url exactly as given. Unlike _post it neither checks the network nor shows a
	 * dialog, but its callbacks use the context field and the dialog and callback last set by _post.
	 */
	public void httpPost(String url, RequestParams params) {
		HttpUtils http = new HttpUtils();
		// A new HttpUtils for each request; the socket timeout is 100000 ms, so 100 seconds
		// without data leads to onFailure.
		http.configSoTimeout(100000);
		Log.i("guide_debug", "请求url=" + url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			String json;
			// This request's own dialog and callback, taken when it is sent.
			HKDialogLoading dialogLoading = Http.this.dialogLoading;
			final HttpCallBack callBack = Http.this.callBack;

			@Override
			public void onFailure(HttpException error, String msg) {
				try {
					// dismiss can throw IllegalArgumentException once the dialog's window is gone;
					// catching it keeps the failure toast below from being skipped. Nulling the
					// handler's copy stops this handler from dismissing it twice.
					if (dialogLoading != null) {
						dialogLoading.dismiss();
						dialogLoading = null;
					}
				} catch (IllegalArgumentException e) {
					if (e != null) {
						Log.e("guide_debug", e.getMessage());
					}
				}

				if (error != null) {
					// A timeout is recognised only by the message text equalling the exception
					// class name; any other message, including null, takes the branch that shows
					// the exception code.
					if (error.getMessage() != null && error.getMessage().equals("java.net.SocketTimeoutException")) {
						Toast.makeText(context, "网络连接超时", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "网络链接失败：" + error.getExceptionCode(), Toast.LENGTH_SHORT).show();
						Log.i("guide_debug", "errorcode=" + error.getExceptionCode() + " message=" + error.getMessage());
					}
				} else {
					Toast.makeText(context, "网络链接失败，请检查网络", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Dismissed before parsing, so the dialog goes away even when the body cannot
					// be parsed.
					if (dialogLoading != null) {
						dialogLoading.dismiss();
						dialogLoading = null;
					}

					json = responseInfo.result;
					ModelResult result = toModelResult(json);
					// A null result means toModelResult has already acted on the code, so neither
					// toast nor callback runs. Otherwise the callback runs for every code; a
					// nonzero code first shows the server message with the code, so msg "x" with
					// code 3 shows "x[3]".
					if (result != null) {
						if (result.getCode() != 0) {
							Toast.makeText(context, result.getMsg() + "[" + result.getCode() + "]", Toast.LENGTH_SHORT).show();
						}
						callBack.callback(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "数据解析异常", Toast.LENGTH_SHORT).show();
					Log.i("guide_debug_Exception", "数据解析异常, 输出参数=" + json);
				}
			}

		});
	}

	/**
	 * Parses the envelope with Gson and checks its code first. Codes -10008, -10002 and -10000 run
	 * their side effect and return null; every other code, including nonzero error codes, yields a
	 * ModelResult with code, msg, data, the raw body and the Gson used.
	 */
	public ModelResult toModelResult(String responseInfo) {
		ModelResult result = null;

		Gson gson = new Gson();
		JsonDto jsonDto = gson.fromJson(responseInfo,JsonDto.class);

		int code = jsonDto.getCode();
		if (code == -10008) {
			// Runs forceOffline, which needs the context field set by _post.
			forceOffline();
		} else if (code == -10002) {
			// -10002 and -10000 take the same path: opening LoginActivity from the stored context.
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		} else if (code == -10000) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		} else {

			String msg = jsonDto.getMsg();
			// The data member is written back to JSON text so ModelResult.fromJson can later parse
			// it into whatever type the caller asks for.
			String data = gson.toJson(jsonDto.getData());

			result = new ModelResult();
			result.setCode(code);
			result.setMsg(msg);
			result.setData(data);
			result.setJson(responseInfo);
			// The same Gson instance is kept for those later fromJson calls.
			result.setGson(gson);
		}
		return result;
	}

	/**
	 * Broadcasts through the stored context, so it depends on _post having set it; toModelResult
	 * calls it for code -10008.
	 */
	public void forceOffline() {
		Intent intent = new Intent("top.talvenia.guide.FORCE_OFFLINE");
		context.sendBroadcast(intent);
	}

	/**
	 * Default JSON call, which shows the loading dialog.
	 */
	private void post(String url, Context context, JSONObject inputData, HttpCallBack callBack) throws Exception {
		post(true, url, context, inputData, callBack);
	}

	private void post(boolean isShowDialogLoading, String url, Context context, JSONObject inputData, HttpCallBack callBack) throws Exception {
		// The JSON is serialised once into a UTF-8 StringEntity that becomes the raw request body.
		HttpEntity bodyEntity = new StringEntity(inputData.toString(), "UTF-8");

		_post(isShowDialogLoading, url, context, bodyEntity, callBack);
	}

	/**
	 * Uploads always show the dialog and go through the same _post path as JSON calls.
	 */
	private void upload(String url, Context context, MultipartEntity multipartEntity, HttpCallBack callBack) throws Exception {
		_post(true, url, context, multipartEntity, callBack);
	}

	public void getAccessKey(String phone, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/sec/get_access_key";
		JSONObject inputData = new JSONObject();

		inputData.put("phone", phone);
		post(url, context, inputData, callback);
	}

	/**
	 * Builds a three-part body. FileBody reads each file only when the entity is written, so both
	 * files must still exist when the request is sent.
	 */
	public void uploadRouteImage(File file1, File file2, String orderid, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/upload_map_image_files";

		MultipartEntity multipartEntity = new MultipartEntity();
		multipartEntity.addPart("file1", new FileBody(file1));
		multipartEntity.addPart("file2", new FileBody(file2));
		multipartEntity.addPart("orderid", new StringBody(orderid, Charset.forName("UTF-8")));

		upload(url, context, multipartEntity, callback);
	}

	public void uploadImage(File file, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/upload_files";

		MultipartEntity multipartEntity = new MultipartEntity();
		multipartEntity.addPart("file", new FileBody(file));

		upload(url, context, multipartEntity, callback);
	}

	/**
	 * device 0 and clienttype 1 are fixed for every version check; only phone, ticket and version
	 * vary.
	 */
	public void checkClientversion(String phone, String ticket, String version, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/comm/check_clientversion";
		JSONObject inputData = new JSONObject();

		inputData.put("phone", phone);
		inputData.put("ticket", ticket);
		inputData.put("version", version);
		inputData.put("device", 0);
		inputData.put("clienttype", 1);
		post(url, context, inputData, callback);
	}


	/**
	 * Password login and ticket login below use the same endpoint; this one sends pswd with type
	 * 0, login sends ticket with type 1, both with device 0.
	 */
	public void loginFirst(String phone, String password, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/login";
		JSONObject inputData = new JSONObject();

		inputData.put("phone", phone);
		inputData.put("pswd", password);
		inputData.put("type", 0);
		inputData.put("device", 0);
		post(url, context, inputData, callback);
	}

	public void login(String phone, String ticket, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/login";
		JSONObject inputData = new JSONObject();

		inputData.put("phone", phone);
		inputData.put("ticket", ticket);
		inputData.put("type", 1);
		inputData.put("device", 0);
		post(url, context, inputData, callback);
	}

	public void sendCode(String guidePhone, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/comm/gen_regist_smscode";
		JSONObject inputData = new JSONObject();

		inputData.put("phone", guidePhone);
		post(url, context, inputData, callback);
	}

	public void changePswd(String guidephone, String pswd, String smscode, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/comm/gen_changepswd_smscode";
		JSONObject inputData = new JSONObject();

		inputData.put("guidephone", guidephone);
		inputData.put("pswd", pswd);
		inputData.put("smscode", smscode);
		post(url, context, inputData, callback);
	}


	public void getStatus(String phone, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/get_status";
		JSONObject inputData = new JSONObject();
		inputData.put("phone", phone);
		post(url, context, inputData, callback);
	}

	public void online(String guidephone, String ticket, int flag, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/online";
		JSONObject inputData = new JSONObject();
		inputData.put("phone", guidephone);
		inputData.put("ticket", ticket);
		inputData.put("flag", flag);
		post(url, context, inputData, callback);
	}

	/**
	 * An empty ticket sends nothing and never calls the callback; a null ticket passes this check
	 * and is sent. No dialog is shown, unlike the other JSON calls.
	 */
	public void updateLocation(String guidephone, String ticket, String longtitude, String latitude, Context context, HttpCallBack callback) throws Exception {
		if (!"".equals(ticket)) {
			String url = "/api/guide/update_location";
			JSONObject inputData = new JSONObject();
			inputData.put("guidephone", guidephone);
			inputData.put("ticket", ticket);
			inputData.put("longtitude", longtitude);
			inputData.put("latitude", latitude);
			post(false, url, context, inputData, callback);
		}
	}

	public void cancelOrder(String guidephone, String ticket, String orderid, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/cancel_order";
		JSONObject inputData = new JSONObject();
		inputData.put("guidephone", guidephone);
		inputData.put("ticket", ticket);
		inputData.put("orderid", orderid);
		inputData.put("device", 0);
		post(url, context, inputData, callback);
	}

	/**
	 * The caller's names differ from the keys: peoplecount goes out as peoplecnt and thumbpicArr
	 * as safetylist.
	 */
	public void tripStart(String guidephone, String ticket, String orderid, String position, int peoplecount, JSONArray thumbpicArr, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/trip_start";
		JSONObject inputData = new JSONObject();
		inputData.put("guidephone", guidephone);
		inputData.put("ticket", ticket);
		inputData.put("orderid", orderid);
		inputData.put("position", position);
		inputData.put("device", 0);
		inputData.put("peoplecnt", peoplecount);
		inputData.put("safetylist", thumbpicArr);
		post(url, context, inputData, callback);
	}

	/**
	 * extrapay goes out as a JSON number; JSONObject.put throws JSONException for NaN or infinite
	 * values, before any request is made.
	 */
	public void tripEnd(String guidephone, String ticket, String orderid, String position, double extrapay, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/trip_end";
		JSONObject inputData = new JSONObject();
		inputData.put("guidephone", guidephone);
		inputData.put("ticket", ticket);
		inputData.put("orderid", orderid);
		inputData.put("position", position);
		inputData.put("extrapay", extrapay);
		inputData.put("device", 0);
		post(url, context, inputData, callback);
	}

	public void launchPay(String guidephone, String ticket, String orderid, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/launch_pay";
		JSONObject inputData = new JSONObject();
		inputData.put("guidephone", guidephone);
		inputData.put("ticket", ticket);
		inputData.put("orderid", orderid);
		post(url, context, inputData, callback);
	}

	/**
	 * The float score widens to double for JSONObject.put, so the same NaN and infinity rule
	 * applies.
	 */
	public void setUserSocre(String guidephone, String ticket, String orderid, float score, String comment, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/set_user_score";
		JSONObject inputData = new JSONObject();
		inputData.put("guidephone", guidephone);
		inputData.put("ticket", ticket);
		inputData.put("orderid", orderid);
		inputData.put("score", score);
		inputData.put("comment", comment);
		post(url, context, inputData, callback);
	}

	/**
	 * cost is sent as an int and time as a double; the picture array goes under pic_list.
	 */
	public void addTripDemo(String guidephone, String ticket, int cost, double time, String description, JSONArray thumbpicArr, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/add_trip_demo";
		JSONObject inputData = new JSONObject();
		inputData.put("guidephone", guidephone);
		inputData.put("ticket", ticket);
		inputData.put("cost", cost);
		inputData.put("time", time);
		inputData.put("description", description);
		inputData.put("pic_list", thumbpicArr);
		post(url, context, inputData, callback);
	}

	public void getTripDemos(String guidephone, String ticket, int start, int length, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/get_trip_demos";
		JSONObject inputData = new JSONObject();
		inputData.put("guidephone", guidephone);
		inputData.put("ticket", ticket);
		inputData.put("start", start);
		inputData.put("length", length);
		post(url, context, inputData, callback);
	}

	public void delTripDemo(String guidephone, String ticket, int id, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/del_trip_demo";
		JSONObject inputData = new JSONObject();
		inputData.put("guidephone", guidephone);
		inputData.put("ticket", ticket);
		inputData.put("id", id);
		post(url, context, inputData, callback);
	}

	public void getAvailableAmount(String guidephone, String ticket, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/get_available_amount";
		JSONObject inputData = new JSONObject();
		inputData.put("guidephone", guidephone);
		inputData.put("ticket", ticket);
		post(url, context, inputData, callback);
	}

	public void submitDrawbackRequest(String guidephone, String ticket, int account_type, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/submit_drawback_request";
		JSONObject inputData = new JSONObject();
		inputData.put("guidephone", guidephone);
		inputData.put("ticket", ticket);
		inputData.put("type", account_type);
		post(url, context, inputData, callback);
	}

	/**
	 * Apart from phone and ticket every field is fixed: status -1, start 0 and length 1.
	 */
	public void getDrawbackRecord(String guidephone, String ticket, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/get_drawback_record";
		JSONObject inputData = new JSONObject();
		inputData.put("guidephone", guidephone);
		inputData.put("ticket", ticket);
		inputData.put("status", -1);
		inputData.put("start", 0);
		inputData.put("length", 1);
		post(url, context, inputData, callback);
	}

	/**
	 * type is fixed at 1; start and length come from the caller unchanged.
	 */
	public void getOrders(String guidephone, String ticket, int start, int length, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/get_orders";
		JSONObject inputData = new JSONObject();
		inputData.put("guidephone", guidephone);
		inputData.put("ticket", ticket);
		inputData.put("type", 1);
		inputData.put("start", start);
		inputData.put("length", length);
		post(url, context, inputData, callback);
	}

	public void getUnfinishedOrders(String guidephone, String ticket, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/get_unfinished_order";
		JSONObject inputData = new JSONObject();
		inputData.put("guidephone", guidephone);
		inputData.put("ticket", ticket);
		post(url, context, inputData, callback);
	}

	public void getOrderDetail(String guidephone, String ticket, String orderid, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/get_order_detail";
		JSONObject inputData = new JSONObject();
		inputData.put("guidephone", guidephone);
		inputData.put("ticket", ticket);
		inputData.put("orderid", orderid);
		post(url, context, inputData, callback);
	}

	/**
	 * Message calls send the guide's phone under the key phone, not guidephone, and fix msgtype to
	 * GUIDE.
	 */
	public void checkNewMsg(String guidephone, String ticket, String datetime, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/comm/check_newmsg";
		JSONObject inputData = new JSONObject();
		inputData.put("phone", guidephone);
		inputData.put("ticket", ticket);
		inputData.put("msgtype", "GUIDE");
		inputData.put("datetime", datetime);
		post(url, context, inputData, callback);
	}

	public void getMsgs(String guidephone, String ticket, int offset, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/comm/get_msgs";
		JSONObject inputData = new JSONObject();
		inputData.put("phone", guidephone);
		inputData.put("ticket", ticket);
		inputData.put("msgtype", "GUIDE");
		inputData.put("offset", offset);
		post(url, context, inputData, callback);
	}

	public void getPersonalInfomation(String guidephone, String ticket, Context context, HttpCallBack callback) throws Exception {
		String url = "/api/guide/get_personal_infomation";
		JSONObject inputData = new JSONObject();
		inputData.put("phone", guidephone);
		inputData.put("ticket", ticket);
		post(url, context, inputData, callback);
	}

	/**
	 * Reads the context field, so it works only after _post has stored the caller's context.
	 */
	private boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives false; otherwise isAvailable on the active network decides.
		return connManager.getActiveNetworkInfo() != null ? connManager.getActiveNetworkInfo().isAvailable() : false;
	}
}

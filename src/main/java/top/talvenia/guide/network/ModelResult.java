/*
 * Holds one server reply as built by Http.toModelResult: code, message, the data member as JSON
 * text, the raw body and the Gson that parsed it. Its fromJson methods turn the data text into a
 * type the caller chooses.
 */
package top.talvenia.guide.network;

import android.util.Log;

import com.google.gson.Gson;

import java.io.StringReader;
import java.lang.reflect.Type;


public class ModelResult {

	private int code;
	private String data;
	private String msg;
	private String json;
	private Gson gson;

	public Gson getGson() {
		return gson;
	}

	public void setGson(Gson gson) {
		this.gson = gson;
	}


	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	/**
	 * Returns null when code is nonzero or parsing fails, and failures are only logged. The Type
	 * overload also returns null for null data and can describe generic types such as lists.
	 */
	public <T> T fromJson(Class<T> cls) {
		T t = null;
		if (code == 0) {
			try {
				t = gson.fromJson(data, cls);
			} catch (Exception e) {
				Log.d("guide_debug","解析后台数据异常！");
			}
		}
		return t;
	}

	public <T> T fromJson(Type type) {
		T t = null;
		if (code == 0 && data != null) {
			StringReader reader = new StringReader(data);
			try {
				t = gson.fromJson(reader, type);
			} catch (Exception e) {
				Log.d("guide_debug","解析后台数据异常！");
			}
		}
		return t;
	}
}

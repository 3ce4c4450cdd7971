package top.talvenia.guide.network;

import com.google.gson.JsonElement;

/**
 * The server's reply envelope {code, msg, data}. data is kept as the JSON tree it came in, so
 * Http.toModelResult writes it back unchanged (numbers stay as they were sent) for the typed
 * parsing later.
 */
public class JsonDto {
	private int code;
	private String msg;
	private JsonElement data;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Object getData() {
		return data;
	}
}

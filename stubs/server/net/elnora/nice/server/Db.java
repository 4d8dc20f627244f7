// Part of the stand-in for the app's backend (see NiceServer), which cannot be had.
package net.elnora.nice.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The server's data, in memory: named lists of JSON objects, seeded from data.json. Each object
 * gets an "id" when it is added.
 */
public class Db {

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private int lastId = 1000;
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	/** Picture addresses in the seed are relative ("img/…"): they get the server's host. */
	Db(String host) {
		try (InputStream in = Db.class.getResourceAsStream("/data.json")) {
			JSONObject seed = JSON.parseObject(new String(NiceServer.readAll(in), StandardCharsets.UTF_8));
			for (String name : seed.keySet()) {
				JSONArray rows = seed.getJSONArray(name);
				for (int i = 0; i < rows.size(); i++) {
					JSONObject row = rows.getJSONObject(i);
					for (String key : row.keySet())
						if (row.get(key) instanceof String && row.getString(key).startsWith("img/"))
							row.put(key, host + row.getString(key));
					lastId = Math.max(lastId, row.getIntValue("id"));
					table(name).add(row);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null)
			tables.put(name, rows = new ArrayList<JSONObject>());
		return rows;
	}

	public synchronized JSONObject add(String name, JSONObject row) {
		row.put("id", ++lastId);
		table(name).add(row);
		return row;
	}

	public synchronized JSONObject find(String name, String key, Object value) {
		for (JSONObject row : table(name))
			if (String.valueOf(value).equals(row.getString(key)))
				return row;
		return null;
	}

	public synchronized List<JSONObject> all(String name, String key, Object value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : table(name))
			if (String.valueOf(value).equals(row.getString(key)))
				found.add(row);
		return found;
	}

	public JSONObject user(String uid) {
		return find("users", "id", uid);
	}

	/** Stores a picture sent to the server and gives the address it is served at. */
	public synchronized String upload(String host, byte[] picture) {
		String name = String.valueOf(++lastId);
		uploads.put(name, picture);
		return host + "upload/" + name;
	}
}

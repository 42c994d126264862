package com.sv.faceidcard.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Util {

	/**
	 * 设备唯一标识，第一次生成后保存
	 */
	public static String getUUIDString(Context context) {
		SharedPreferences sp = context.getSharedPreferences("faceid_uuid", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("uuid", uuid).apply();
		}
		return uuid;
	}
}

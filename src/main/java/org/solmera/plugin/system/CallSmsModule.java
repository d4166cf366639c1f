/*
 * Exposes dialing and SMS composition to Weex JS as module "phone". Both methods hand the work to
 * other apps through intents started from the Weex instance's context, and only sendSMS reports
 * back.
 */
package org.solmera.plugin.system;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.plugin.annotation.WeexModule;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * 拨打电话、发送短信模块
 */
@WeexModule(name = "phone")
public class CallSmsModule extends WXModule {

	@JSMethod(uiThread = true)
	public void call(final String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// NEW_TASK is required because the Weex context may not be an activity, and starting an
		// activity from a non-activity context needs this flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mWXSDKInstance.getContext().startActivity(intent);
	}

	/**
	 * 发送短信
	 * @param message 包含phoneNum和content的JSON字符串
	 */
	@JSMethod(uiThread = true)
	public void sendSMS(final String message, JSCallback callback) {

		JSONObject jsonObject = JSONObject.parseObject(message);

		String phones = jsonObject.getString("phoneNum");
		String content = jsonObject.getString("content");
		/***处理手机号**/
		String recipients;
		// Commas, ASCII or full-width, become semicolons to form the smsto recipient list:
		// "138,139，137" becomes "138;139;137".
		recipients = phones.replace(",", ";").replace("，", ";");

		Uri uri = Uri.parse("smsto:" + recipients);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", content);
		JSONObject result = new JSONObject();
		try {
			mWXSDKInstance.getContext().startActivity(intent);
			// ret 0 means a messaging app was opened with the text pre-filled; the user sends the
			// message from there.
			result.put("ret", 0);
			result.put("msg", "发送成功");
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(mWXSDKInstance.getContext(), "找不到适合的程序执行此操作!", Toast.LENGTH_SHORT).show();
			result.put("ret", 1);
			result.put("msg", "发送失败");
		}
		callback.invoke(result);
	}
}

/*
 * Confirms a course booking and takes payment. initFrame reads the venue, time, price and course
 * id from the intent, and setDataSource shows them, hiding the payment choices when the price is
 * zero. Submitting needs a login and a phone number. A WeChat choice only shows a message, while
 * the default Alipay choice calls pay(). pay() first posts the order under tag 1. When the server
 * returns the order, it is called again: a free order opens OrderDetailActivity, and otherwise
 * AliPayUtils starts payment, after which onPayComplete opens the order details.
 */
package com.zaldevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvalor.stat.ZhugeSDK;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_AlertUtils;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_StringUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.umeng.analytics.MobclickAgent;
import com.zaldevia.www.entity.OrderBean;
import com.zaldevia.www.activity.HomeActivity;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Nav;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.listener.PayListener;
import com.zaldevia.www.utils.AliPayUtils;
import com.zaldevia.www.utils.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener, GB_OnNetWorkListener, PayListener {

	/**
	 * Null until the commit request succeeds. Its presence is what switches pay() from creating
	 * the order to paying for it.
	 */
	private OrderBean orderBean;
	/**
	 * -1 when the intent does not carry a course id.
	 */
	private long courseId;
	private String time; // 时间
	private String venue; // 地点
	/**
	 * 0 when the intent has no price, which hides the payment section.
	 */
	private double price; // 价格
	private LinearLayout pay_layput;
	private EditText mobileEdit;
	private EditText remarkEdit;
	private ImageView radioWechat;
	private ImageView radioAlipay;
	private TextView venueText;
	private TextView priceText;
	private TextView timeText;
	/**
	 * 1 for Alipay, 2 for WeChat, as set by setCurrentPayType.
	 */
	private int payType;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Config.REQUEST_LOGIN_CODE && (resultCode == HomeActivity.LOGIN_INFO_RESULT || resultCode == HomeActivity.REGISTER_INFO_RESULT)) {
			// After logging in or registering, the stored phone number is filled in only if the field is still
			// empty. Anything the user typed is kept.
			if (GB_StringUtils.isBlank(mobileEdit.getText().toString())) {
				mobileEdit.setText(User.getInfo().getPhone());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		initFrame();
		setDataSource();
		ZhugeSDK.onPageStart(this, "显示订单详情页");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZhugeSDK.onPageEnd(this, "显示订单详情页");
	}

	private void initFrame() {
		// 参数
		venue = getIntent().getStringExtra(getString(R.string.tag_arg_1));
		time = getIntent().getStringExtra(getString(R.string.tag_arg_2));
		price = getIntent().getDoubleExtra(getString(R.string.tag_arg_3), 0);
		courseId = getIntent().getLongExtra(getString(R.string.tag_arg_4), -1);
		Nav.setTitle(getString(R.string.a_order_confirm_title_text), this);
		Nav.setBackBtn(this, null);
		timeText = (TextView) findViewById(R.id.time);
		venueText = (TextView) findViewById(R.id.venue);
		priceText = (TextView) findViewById(R.id.price);
		mobileEdit = (EditText) findViewById(R.id.mobile);
		remarkEdit = (EditText) findViewById(R.id.remark);
		// Prefilled from the stored user info, and the user can edit it before submitting.
		mobileEdit.setText(User.getInfo().getPhone());
		findViewById(R.id.layout_alipay).setOnClickListener(this);
		findViewById(R.id.layout_wechat).setOnClickListener(this);
		radioAlipay = (ImageView) findViewById(R.id.radio_alipay);
		radioWechat = (ImageView) findViewById(R.id.radio_wechat);
		pay_layput = (LinearLayout) findViewById(R.id.pay_layput);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		// Alipay is selected by default.
		setCurrentPayType(1);
	}

	private void setDataSource() {
		timeText.setText("预约时间：" + time);
		venueText.setText("地点：" + venue);
		priceText.setText("应付金额：¥" + Response.getCurrentPrice(price));
		// A zero price needs no payment method, so the choices are hidden.
		pay_layput.setVisibility(price == 0 ? View.GONE : View.VISIBLE);
	}

	// 1: 支付宝, 2: 微信
	private void setCurrentPayType(int payType) {
		radioAlipay.setImageDrawable(getResources().getDrawable(
				payType == 1 ? R.drawable.radio_check : R.drawable.radio_uncheck));
		radioWechat.setImageDrawable(getResources().getDrawable(
				payType == 2 ? R.drawable.radio_check : R.drawable.radio_uncheck));
		this.payType = payType;
	}

	private void pay() {
		if (GB_ToolUtils.isNotBlank(orderBean)) {
			// A zero-total order skips payment and goes straight to the order details with its
			// number.
			if (orderBean.getTotalFee().doubleValue() == 0) {
				Intent intent = new Intent(this, OrderDetailActivity.class);
				intent.putExtra(getString(R.string.tag_arg_1), orderBean.getOrderNo());
				startActivity(intent);
			} else {
				MobclickAgent.onEvent(this, "select_zhifubao");
				// The amount is sent as the string form of getTotalFee, with the course name and
				// introduction as the payment subject and text.
				AliPayUtils.pay(orderBean.getCourse().getName(), orderBean.getCourse().getIntroduce(),
						orderBean.getTotalFee() + "", orderBean.getOrderNo(), this, this);
			}
		} else {
			// When offline, nothing is sent and no message is shown.
			if (GB_NetWorkUtils.checkNetWork()) {
				GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_load_ing), this);
				List<GB_NameObjectPair> arr = Url.getArr();
				arr.add(new GB_NameObjectPair("courseId", courseId + ""));
				arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
				arr.add(new GB_NameObjectPair("courseTimes", time));
				arr.add(new GB_NameObjectPair("courseVenue", venue));
				arr.add(new GB_NameObjectPair("phone", mobileEdit.getText().toString()));
				HashMap<String, Object> map = new HashMap<String, Object>();
				// A remark is sent only when it is not blank. It is also the only entry in the
				// analytics map, so the map is empty otherwise.
				if (GB_StringUtils.isNotBlank(remarkEdit.getText().toString())) {
					arr.add(new GB_NameObjectPair("remark", remarkEdit.getText().toString()));
					map.put("备注", remarkEdit.getText().toString());
				}
				//使用zhuge统计
				ZhugeSDK.onEvent(this, "确定下单", map);
				// The selected pay type is always 1 here, because onClick handles a WeChat choice
				// without calling pay().
				arr.add(new GB_NameObjectPair("payType", payType + ""));
				HttpUtils.startPostAsyncRequest(Url.getOrderCommit(), arr, 1, this);
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_submit:
			// Nothing happens when checkLogin returns false. The phone field is refilled in
			// onActivityResult after a login.
			if (User.checkLogin(this)) {
				if (GB_StringUtils.isBlank(mobileEdit.getText().toString())) {
					GB_AlertUtils.alertMsgInContext(getString(R.string.alert_mobile_null));
				} else if (payType == 2) {
					GB_AlertUtils.alertMsgInContext(getString(R.string.alert_await));
					MobclickAgent.onEvent(this, "select_wechat"); // 当点击微信付款的时候被调用
				} else {
					pay();
				}
			}
			break;
		case R.id.layout_alipay:
			setCurrentPayType(1);
			break;
		case R.id.layout_wechat:
			setCurrentPayType(2);
			break;
		}
	}

	@Override
	public void GB_requestDidFailed(int tag) {
		GB_ToolUtils.dismissProgressDialog();
	}

	@Override
	public void GB_requestDidSuccess(GB_Response response, int tag) {
		GB_ToolUtils.dismissProgressDialog();
		if (Response.checkStr(response.getResultStr())) {
			if (tag == 1) {
				// pay() runs again with orderBean set from the "order" object, so it now takes the
				// payment branch.
				orderBean = GB_JsonUtils.getBean(Response.getData(response.getResultStr()), "order", OrderBean.class);
				pay();
			}
		}
	}

	@Override
	public void onPayComplete(String code, String result) {
		// isNumeric comes first so Integer.valueOf never sees a non-numeric code. Codes 6001 and
		// 9000 are logged as separate events.
		if (GB_StringUtils.isNumeric(code) && Integer.valueOf(code) == 6001) {
			MobclickAgent.onEvent(this, "click_back-zhifubao");
		}
		if (GB_StringUtils.isNumeric(code) && Integer.valueOf(code) == 9000) {
			MobclickAgent.onEvent(this, "click_ok pay");
			ZhugeSDK.onEvent(this, "支付", null);

		}
		// Whatever code the payment returns, the order details for this order number are opened.
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.putExtra(getString(R.string.tag_arg_1), orderBean.getOrderNo());
		startActivity(intent);
	}
}

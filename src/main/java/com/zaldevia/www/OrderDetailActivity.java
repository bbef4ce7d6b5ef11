/*
 * Shows one order's details and drives the actions its current state allows: paying or switching
 * pay method, cancelling, leaving a message after a missed class, and rating a finished class with
 * photos. onCreate reads the order number and requests the detail (tag 1); that success stores the
 * order and the impression options, and setDataSource rebuilds every section, hiding all of them
 * first and then showing the ones that match the order state id. Action buttons post requests that
 * all return through GB_requestDidSuccess, told apart by an integer tag, and tag-4 results reload
 * the detail. For state 3 a one-second Timer runs a countdown and rebuilds the page as the course
 * time nears and passes. Comment photos are picked, cropped and uploaded one at a time before the
 * comment itself is posted.
 */
package com.zaldevia.www;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvalor.stat.ZhugeSDK;
import com.geekbean.android.generics.GB_File;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.options.GB_ImageCacheType;
import com.geekbean.android.utils.GB_AlertUtils;
import com.geekbean.android.utils.GB_DateUtils;
import com.geekbean.android.utils.GB_DeviceUtils;
import com.geekbean.android.utils.GB_FileUtils;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_StringUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.umeng.analytics.MobclickAgent;
import com.zaldevia.www.entity.ImageUploadBean;
import com.zaldevia.www.entity.OrderBean;
import com.zaldevia.www.entity.OrderCommentPhotoBean;
import com.zaldevia.www.entity.OrderImpressionBean;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Nav;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.listener.NavListener;
import com.zaldevia.www.listener.PayListener;
import com.zaldevia.www.utils.ActivityManager;
import com.zaldevia.www.utils.AliPayUtils;
import com.zaldevia.www.utils.CodeUtils;
import com.zaldevia.www.utils.HttpUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the anonymous Handler subclass that setDataSource creates for the
 * countdown.
 */
@SuppressLint("HandlerLeak")
public class OrderDetailActivity extends BaseActivity implements
		GB_OnNetWorkListener, View.OnClickListener, PayListener {

	/**
	 * Taken from the launching Intent in initFrame and sent as "orderNo" with every request this
	 * page makes.
	 */
	private String orderNo;
	/**
	 * Null until the first tag-1 response arrives. setDataSource, payNow and the cancel click all
	 * read it, so none of them may run before that response.
	 */
	private OrderBean orderBean;
	/**
	 * Impression options from the same tag-1 response; setDataSource turns each one into a radio
	 * row in the comment form.
	 */
	private List<OrderImpressionBean> orderImprBeanList;
	/**
	 * One file path serves two purposes: the camera writes its photo here before cropping, and
	 * commitComment overwrites it with each bitmap before uploading that bitmap.
	 */
	final String sdcardTempFilePath = GB_FileUtils.getGeekBeanTempPath() + "/tmp_mnying.png";

    /**
     * The hardware back key jumps back to MainActivity instead of falling through to the default
     * handling, the same as the title bar back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getInstance().popToActivity(MainActivity.class);
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
    }
    
	/**
	 * Countdown timer for state-3 orders. It is created once, set to null after the course time
	 * passes, and cancelled in onDestroy.
	 */
	private Timer timer;
	/**
	 * Phase of a state-3 order, written by setDataSource: 1 while more than two hours remain, 2
	 * for the last two hours, 3 after the course time. The handler compares it with the clock to
	 * know when to rebuild the page.
	 */
	private int timerCode;
	
	/**
	 * Radio icons of the two pay options, found in setDataSource and redrawn by setCurrentPayType.
	 */
	private ImageView radioAlipay;
	private ImageView radioWechat;
	
	/**
	 * Pay method picked on screen (1 or 2, as the click handlers pass it). payNow compares it with
	 * the order's stored pay type to decide whether the server has to switch methods first.
	 */
	private int payType;

	/**
	 * Radio icons of the three rating choices, in the same order as the labels, so a list index is
	 * also the choice index.
	 */
	private List<ImageView> typeList = new ArrayList<ImageView>();
	/**
	 * Rating value of the tapped choice (2, 1 or 0). It stays null until a choice is tapped, and
	 * commitComment refuses to submit while it is null.
	 */
	private Long type = null;

	/**
	 * Radio icons of the impression choices, in the same order as orderImprBeanList.
	 */
	private List<ImageView> imprList = new ArrayList<ImageView>();
	/**
	 * Id of the tapped impression. It stays null until one is tapped, and commitComment refuses to
	 * submit while it is null.
	 */
	private Long impr = null;

	/**
	 * Cropped comment photos in the order they were picked; photoIndex walks this list during
	 * upload.
	 */
	private List<Bitmap> photoList = new ArrayList<Bitmap>();

	/**
	 * Maps each photo that uploaded successfully to the URL the server returned; a failed or
	 * URL-less upload adds no entry.
	 */
	private Map<Bitmap, String> photoMap = new HashMap<Bitmap, String>();

	/**
	 * Bound in setDataSource; commitComment reads the comment text from it.
	 */
	private EditText impr_comment_edittext = null;
	
	/**
	 * Bound in setDataSource; the leave-message click reads from it.
	 */
	private EditText leave_message_edittext = null;

	/**
	 * The pick flow runs in three steps: camera or gallery, then the crop activity, then here once
	 * more with the cropped bitmap.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Config.REQUEST_TAKE_PHOTO_CODE && resultCode == RESULT_OK) {
			// The camera writes to the path given as EXTRA_OUTPUT, so no Intent data is needed.
			// Cropping starts only when a photo was taken.
			startPhotoZoom(Uri.fromFile(new File(sdcardTempFilePath)), 150);
		} else if (data != null) {
			// A gallery pick returns the image Uri in the Intent data, and that Uri goes straight
			// to cropping at 150 px.
			if (requestCode == Config.REQUEST_GALLERY_CODE) {
				startPhotoZoom(data.getData(), 150);
			} else if (requestCode == Config.REQUEST_CUT_CODE) {
				// The crop result carries the bitmap under the "data" extra because startPhotoZoom
				// asks for "return-data".
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bmp = extras.getParcelable("data");
					if (bmp != null) {
						// The bitmap is added to the list before its thumbnail, so upload order
						// matches display order.
						photoList.add(bmp);
						LinearLayout impr_photo_content = (LinearLayout) findViewById(R.id.impr_photo_content);
						ImageView photoiv = new ImageView(OrderDetailActivity.this);
						photoiv.setScaleType(ImageView.ScaleType.FIT_CENTER);
						LinearLayout.LayoutParams photoivlp = new LinearLayout.LayoutParams(
								GB_DeviceUtils.dp2px(this, 40), GB_DeviceUtils
										.dp2px(this, 40));
						photoivlp.setMargins(GB_DeviceUtils.dp2px(this, 5), 0,
								0, 0);
						photoiv.setImageBitmap(bmp);
						// The 40dp thumbnail goes after the add button and any earlier thumbnails,
						// 5dp apart.
						impr_photo_content.addView(photoiv, photoivlp);
					}
				}
			}
		}
		// The super call comes last, after every request code has been handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Index of the next photo to upload. commitComment increments it as each upload starts, and
	 * setDataSource resets it to 0 whenever the form is rebuilt.
	 */
	private int photoIndex;

	/**
	 * initFrame has to run before initData because it fills orderNo, which the detail request
	 * sends.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initFrame();
		initData();
	}

	@Override
	protected void onDestroy() {
		// The countdown timer holds this page, so it stops with it.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Sets up the title bar and reads the order number; none of this depends on the server
	 * response.
	 */
	private void initFrame() {
		// The extra key is a string resource, so the launching screen must put the order number
		// under that same resource value.
		orderNo = getIntent().getStringExtra(getString(R.string.tag_arg_1));

		Nav.setTitle(getString(R.string.a_order_detail_title_text), this);
		Nav.setBackBtn(this, new NavListener() {

			@Override
			public void onClickRight() {
			}

			@Override
			public void onClickBack() {
				// Matches onKeyDown, so both back paths land on MainActivity.
				ActivityManager.getInstance().popToActivity(MainActivity.class);
			}
		});
	}

	/**
	 * Requests the order detail under tag 1. With no network nothing is sent and the page keeps
	 * whatever it last showed.
	 */
	private void initData() {
		if (GB_NetWorkUtils.checkNetWork()) {
			// The check avoids a second dialog when a tag-4 success reloads while the earlier
			// dialog is still up; the tag-1 result dismisses it.
			if (!GB_ToolUtils.isShowing()) {
				GB_ToolUtils.showProgressDialog(null,
						getString(R.string.progress_load_ing), this);
			}
			List<GB_NameObjectPair> arr = Url.getArr();
			// Concatenating with "" turns a null orderNo into the text "null" rather than failing.
			arr.add(new GB_NameObjectPair("orderNo", ""+orderNo));
			arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
			HttpUtils.startPostAsyncRequest(Url.getOrderDetail(), arr,
					1, this);
		}
	}

	/**
	 * Rebuilds the whole page from orderBean and orderImprBeanList. Each dynamic container is
	 * emptied and refilled and every section is hidden, so calling it again, as the countdown
	 * handler does, shows only what the current state allows.
	 */
	private void setDataSource() {
		// Reads the order state id that picks which sections the branches at the end of this
		// method make visible.
		long statusCode = orderBean.getOrderState().getId();

		LinearLayout layout_status = (LinearLayout) findViewById(R.id.layout_status);
		layout_status.setVisibility(View.VISIBLE);
		LinearLayout layout_status_blank = (LinearLayout) findViewById(R.id.layout_status_blank);
		layout_status_blank.setVisibility(View.VISIBLE);

		TextView status = (TextView) findViewById(R.id.status);
		// Header line: order number and creation time, formatted as yyyy-MM-dd HH:mm:ss.
		status.setText("订单号："
				+ orderBean.getOrderNo()
				+ " 下单时间："
				+ GB_DateUtils.getStringByFormat("yyyy-MM-dd HH:mm:ss",
						orderBean.getCreateTime()));

		final TextView alert = (TextView) findViewById(R.id.alert);
		alert.setVisibility(View.GONE);

		LinearLayout layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
		layout_progress.setVisibility(View.GONE);
		LinearLayout layout_progress_blank = (LinearLayout) findViewById(R.id.layout_progress_blank);
		layout_progress_blank.setVisibility(View.GONE);

		
		LinearLayout layout_impr = (LinearLayout) findViewById(R.id.layout_impr);
		layout_impr.setVisibility(View.GONE);


		// Emptying both the container and typeList keeps rebuilds from adding a second set of
		// radio rows.
		LinearLayout impr_type_content = (LinearLayout) findViewById(R.id.impr_type_content);
		impr_type_content.removeAllViews();
		
		typeList.clear();
		
		// Labels (good, neutral, negative review) and their values line up by index: "好评" sends 2,
		// "中评" 1 and "差评" 0.
		String[] types = new String[] {"好评","中评","差评"};
		Long[] typesValue = new Long[] {2L,1L,0L};
		
		for (int i = 0; i < types.length; i++) {
				LinearLayout typel = new LinearLayout(this);
				LinearLayout.LayoutParams typelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i > 0) {
					typelp.setMargins(GB_DeviceUtils.dp2px(this, 10), 0, 0, 0);
				}
				impr_type_content.addView(typel, typelp);

				ImageView typeiv = new ImageView(this);
				LinearLayout.LayoutParams typeivlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				typeiv.setImageDrawable(getResources().getDrawable(R.drawable.radio_uncheck));
				typel.addView(typeiv, typeivlp);
				
				typeList.add(typeiv);
				
				TextView typetv = new TextView(this);
				LinearLayout.LayoutParams typetvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				typetvlp.setMargins(GB_DeviceUtils.dp2px(this, 3), 0, 0, 0);
				typetv.setText(types[i]);
				typetv.setTextSize(14);
				typetv.setTextColor(Color.BLACK);
				typel.addView(typetv, typetvlp);
				
				final int currentIndex = i;
				// Works as a radio group: the loop checks the icon at currentIndex and unchecks
				// the rest. Tapping the middle row, for example, checks icon 1 and sets type to
				// 1L.
				typel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int index = 0;
						for (ImageView iv : typeList) {
							iv.setImageDrawable(getResources().getDrawable(index == currentIndex ? R.drawable.radio_check : R.drawable.radio_uncheck));
							index++;
						}
						
						type = typesValue[currentIndex];
					}
				});
		}
		
		

		LinearLayout impr_impr_content = (LinearLayout) findViewById(R.id.impr_impr_content);
		impr_impr_content.removeAllViews();
		
		imprList.clear();
		// With no impression options this row stays empty, and impr can then never be set, so
		// commitComment will keep asking for an impression.
		if (GB_ToolUtils.isNotBlank(orderImprBeanList)) {
			for (int i = 0; i < orderImprBeanList.size(); i++) {
				LinearLayout typel = new LinearLayout(this);
				LinearLayout.LayoutParams typelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i > 0) {
					typelp.setMargins(GB_DeviceUtils.dp2px(this, 10), 0, 0, 0);
				}
				impr_impr_content.addView(typel, typelp);

				ImageView typeiv = new ImageView(this);
				LinearLayout.LayoutParams typeivlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				typeivlp.setMargins(GB_DeviceUtils.dp2px(this, 3), 0, 0, 0);
				typeiv.setImageDrawable(getResources().getDrawable(R.drawable.radio_uncheck));
				typel.addView(typeiv, typeivlp);
				
				imprList.add(typeiv);
				
				TextView typetv = new TextView(this);
				LinearLayout.LayoutParams typetvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				typetv.setText(orderImprBeanList.get(i).getName());
				typetv.setTextSize(14);
				typetv.setTextColor(Color.BLACK);
				typel.addView(typetv, typetvlp);

				final int currentIndex = i;
				typel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int index = 0;
						for (ImageView iv : imprList) {
							iv.setImageDrawable(getResources().getDrawable(index == currentIndex ? R.drawable.radio_check : R.drawable.radio_uncheck));
							index++;
						}
						
						// Stores the impression's id rather than its position in the list.
						impr = orderImprBeanList.get(currentIndex).getId();
					}
				});
			}
		}
		

		// Rebuilding discards the picked photos and upload results and resets photoIndex to 0, so
		// any upload chain starts again from the first photo.
		LinearLayout impr_photo_content = (LinearLayout) findViewById(R.id.impr_photo_content);
		impr_photo_content.removeAllViews();
		photoList.clear();
		photoMap.clear();
		photoIndex = 0;
		
		ImageView photoiv = new ImageView(this);
		LinearLayout.LayoutParams photoivlp = new LinearLayout.LayoutParams(
				GB_DeviceUtils.dp2px(this, 40), GB_DeviceUtils.dp2px(this, 40));
		photoiv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		photoiv.setImageDrawable(getResources().getDrawable(R.drawable.btn_add));
		impr_photo_content.addView(photoiv, photoivlp);
		// The add button's id routes its clicks to the camera/gallery chooser in onClick.
		photoiv.setId(R.id.id_arg_1);
		photoiv.setOnClickListener(this);

		impr_comment_edittext = (EditText) findViewById(R.id.impr_comment_edittext);
		LinearLayout layout_submit_comment = (LinearLayout) findViewById(R.id.layout_submit_comment);
		layout_submit_comment.setVisibility(View.GONE);
		findViewById(R.id.layout_submit_comment_btn).setOnClickListener(this);

		
		LinearLayout layout_result = (LinearLayout) findViewById(R.id.layout_result);
		layout_result.setVisibility(View.GONE);
		// The result section is filled only when the order has a comment; it is shown only in
		// state 6.
		if (GB_ToolUtils.isNotBlank(orderBean.getComment())) {
			TextView result_title = (TextView) findViewById(R.id.result_title);
			// Response.getCurrentComment turns the stored rating type into the wording that
			// follows "课程已完成，并给予了" ("class finished, and gave").
			result_title.setText("课程已完成，并给予了"+Response.getCurrentComment(orderBean.getComment().getType().intValue()));

			TextView result_comment = (TextView) findViewById(R.id.result_comment);
			result_comment.setText(orderBean.getComment().getComment());
			
			LinearLayout result_img_content = (LinearLayout) findViewById(R.id.result_img_content);
			result_img_content.removeAllViews();
			int index = 0;
			for (OrderCommentPhotoBean bean: orderBean.getComment().getPhotos()) {
				ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(GB_DeviceUtils.dp2px(this, 40), GB_DeviceUtils.dp2px(this, 40));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Only the first image sits flush left; each later one gets a 5dp left margin.
				lp.setMargins(index == 0 ? 0 : GB_DeviceUtils.dp2px(this, 5), 0, 0, 0);
				result_img_content.addView(iv, lp);
				GB_NetWorkUtils.loadImage(bean.getUrl(), iv, GB_ImageCacheType.GB_ImageCacheTypeAll, null, (int) bean.getId());
				index++;
			}
		}

		LinearLayout result_impr_content = (LinearLayout) findViewById(R.id.result_impr_content);
		result_impr_content.removeAllViews();
		if (GB_ToolUtils.isNotBlank(orderBean.getImps())) {
			int index = 0;
			for (OrderImpressionBean bean: orderBean.getImps()) {
				TextView text = new TextView(this);
				text.setTextSize(14);
				text.setTextColor(Color.WHITE);
				text.setText(bean.getName());
				// The server color must be a hex code without the leading "#"; Color.parseColor
				// throws IllegalArgumentException on anything it can't parse.
				text.setBackgroundColor(Color.parseColor("#"+bean.getColor()));
				text.setPadding(GB_DeviceUtils.dp2px(this, 1), 0, GB_DeviceUtils.dp2px(this, 1), 0);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(index == 0 ? 0 : GB_DeviceUtils.dp2px(this, 5), 0, 0, 0);
				result_impr_content.addView(text, lp);
				index++;
			}
		}
		
		
		LinearLayout layout_code = (LinearLayout) findViewById(R.id.layout_code);
		layout_code.setVisibility(View.GONE);

		ImageView code_img = (ImageView) findViewById(R.id.code_img);
		try {
			// The QR text is URL-encoded as UTF-8 before it becomes an image. Any failure here is
			// only printed, and the image view keeps its previous content.
			code_img.setImageBitmap(CodeUtils.create2DCode(URLEncoder.encode(orderBean.getQr(), "UTF-8"), this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView code_title = (TextView) findViewById(R.id.code_title);
		code_title.setText("请您按时上课");

		TextView code_yuyue_time = (TextView) findViewById(R.id.code_yuyue_time);
		code_yuyue_time.setText("预约时间：" + orderBean.getCourseTime());

		// Left empty here; only the countdown handler writes to it.
		final TextView code_juli_time = (TextView) findViewById(R.id.code_juli_time);

		LinearLayout layout_code_blank = (LinearLayout) findViewById(R.id.layout_code_blank);
		layout_code_blank.setVisibility(View.GONE);


		LinearLayout layout_order = (LinearLayout) findViewById(R.id.layout_order);
		layout_order.setVisibility(View.GONE);

		TextView order_name = (TextView) findViewById(R.id.order_name);
		order_name.setText(orderBean.getCourse().getName());

		TextView order_time = (TextView) findViewById(R.id.order_time);
		order_time.setText("预约时间：" + orderBean.getCourseTime());

		final TextView order_status = (TextView) findViewById(R.id.order_status);
		order_status.setText(orderBean.getOrderState().getName());

		
		LinearLayout layout_course = (LinearLayout) findViewById(R.id.layout_course);
		layout_course.setVisibility(View.GONE);
		
		TextView course_name = (TextView) findViewById(R.id.course_name);
		course_name.setText(orderBean.getCourse().getName());

		TextView course_price = (TextView) findViewById(R.id.course_price);
		course_price.setText("¥" + Response.getCurrentPrice(orderBean.getTotalFee()));

		TextView course_detail = (TextView) findViewById(R.id.course_detail);
		course_detail.setText(orderBean.getCourse().getIntroduce());

		ImageView image_course = (ImageView) findViewById(R.id.image_course);
		GB_NetWorkUtils.loadImage(orderBean.getCourse().getPosterImg(),
				image_course, GB_ImageCacheType.GB_ImageCacheTypeAll);

		
		LinearLayout layout_course_blank = (LinearLayout) findViewById(R.id.layout_course_blank);
		layout_course_blank.setVisibility(View.GONE);
		
		

		LinearLayout layout_coach = (LinearLayout) findViewById(R.id.layout_coach);
		layout_coach.setVisibility(View.GONE);

		TextView coach_name = (TextView) findViewById(R.id.coach_name);
		coach_name.setText("教练：" + orderBean.getCoach().getNickname());

		TextView coach_phone = (TextView) findViewById(R.id.coach_phone);
		coach_phone.setText("联系电话：" + orderBean.getCoach().getPhone());

		TextView coach_remark = (TextView) findViewById(R.id.coach_remark);
		coach_remark.setText("备注：" + orderBean.getRemark());
		// The remark line is hidden when the remark is blank.
		coach_remark.setVisibility(GB_StringUtils.isBlank(orderBean.getRemark()) ? View.GONE : View.VISIBLE);
		
		LinearLayout layout_submit_cancel = (LinearLayout) findViewById(R.id.layout_submit_cancel);
		layout_submit_cancel.setVisibility(View.GONE);
		findViewById(R.id.cancel_btn).setOnClickListener(this);

		
		LinearLayout layout_submit_pay_cancel = (LinearLayout) findViewById(R.id.layout_submit_pay_cancel);
		layout_submit_pay_cancel.setVisibility(View.GONE);
		findViewById(R.id.pay_cancel_btn).setOnClickListener(this);
		
		LinearLayout layout_leave_message = (LinearLayout) findViewById(R.id.layout_leave_message);
		layout_leave_message.setVisibility(View.GONE);
		findViewById(R.id.leave_message_btn).setOnClickListener(this);
		leave_message_edittext = (EditText) findViewById(R.id.leave_message_edittext);

		RelativeLayout layout_pay_header = (RelativeLayout) findViewById(R.id.layout_pay_header);
		layout_pay_header.setVisibility(View.GONE);
		TextView layout_pay_header_text = (TextView) findViewById(R.id.layout_pay_header_text);
		layout_pay_header_text.setText("选择支付方式");
		
		findViewById(R.id.layout_alipay).setOnClickListener(this);
		findViewById(R.id.layout_wechat).setOnClickListener(this);
		radioAlipay=(ImageView) findViewById(R.id.radio_alipay);
		radioWechat=(ImageView) findViewById(R.id.radio_wechat);

		LinearLayout layout_pay = (LinearLayout) findViewById(R.id.layout_pay);
		layout_pay.setVisibility(View.GONE);
		
		LinearLayout layout_submit_pay = (LinearLayout) findViewById(R.id.layout_submit_pay);
		layout_submit_pay.setVisibility(View.GONE);
		findViewById(R.id.layout_submit_pay_btn).setOnClickListener(this);
		
		
		// Each order state shows its own set of sections; any state id not listed here leaves
		// every section hidden apart from the header.
		if (statusCode == 2L) {
			layout_order.setVisibility(View.VISIBLE);
			layout_course.setVisibility(View.VISIBLE);
			layout_course_blank.setVisibility(View.VISIBLE);
			layout_coach.setVisibility(View.VISIBLE);
		} else if (statusCode == 0L) {
			alert.setText("30分钟未支付，将自动取消订单");
			alert.setVisibility(View.VISIBLE);
			
			layout_order.setVisibility(View.VISIBLE);
			layout_course.setVisibility(View.VISIBLE);
			layout_course_blank.setVisibility(View.VISIBLE);
			layout_coach.setVisibility(View.VISIBLE);
			
			// Only a positive fee gets the pay options, pay button and cancel button; a free order
			// gets the single cancel-unpaid button instead.
			if (orderBean.getTotalFee() > 0) {
				layout_pay_header.setVisibility(View.VISIBLE);
				layout_pay.setVisibility(View.VISIBLE);
				layout_submit_pay.setVisibility(View.VISIBLE);
				layout_submit_cancel.setVisibility(View.VISIBLE);
			}else {
				layout_submit_pay_cancel.setVisibility(View.VISIBLE);
			}
			
			// Pre-selects the radio that matches the order's stored pay type.
			setCurrentPayType(orderBean.getPayType());
		} else if (statusCode == 1L) {
			alert.setText("30分钟教练未应答，将自动取消订单");
			alert.setVisibility(View.VISIBLE);
			
			layout_order.setVisibility(View.VISIBLE);
			layout_course.setVisibility(View.VISIBLE);
			layout_course_blank.setVisibility(View.VISIBLE);
			layout_coach.setVisibility(View.VISIBLE);
			
			layout_submit_cancel.setVisibility(View.VISIBLE);
		} else if (statusCode == 3L) {

			// Parsed with the same pattern as the header time. It is captured by the handler
			// below, so the timer keeps the value from the build that created it.
			long courseTime = GB_DateUtils.getTimeMillisByFormat(
					"yyyy-MM-dd HH:mm:ss", orderBean.getCourseTime());
			// Only one timer runs per activity. Rebuilds from the handler find it non-null and
			// don't schedule another. It is cleared only after the course time passes, and
			// cancelled when the page is destroyed.
			if(timer == null){
				timer = new Timer();
				// Ticks every second: refreshes the countdown and rebuilds the page when the order crosses a time threshold
				final Handler handler = new Handler() {

					// Runs on the thread that created the Handler, which is the UI thread since
					// setDataSource runs there, so it can touch views.
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						long currentTime = System.currentTimeMillis();
						// Rebuilds only when the time crosses into the next phase. With two hours
						// being 7,200,000 ms, phase 1 rebuilds once 7,200,000 ms or less remain,
						// which sets timerCode to 2; phase 2 rebuilds once courseTime has passed,
						// which sets it to 3.
						if (courseTime - currentTime <= 1000 * 60 * 60 * 2
								&& timerCode == 1) {
							setDataSource();
						} else if (courseTime <= currentTime && timerCode == 2) {
							setDataSource();
						}
						if (courseTime > currentTime) {
							// The long division already floors for positive values, so Math.floor
							// changes nothing. Example: 93784 s gives 1 day, 7384/3600 = 2 h,
							// 184/60 = 3 min and 4 s.
							long diff = (courseTime - currentTime) / 1000;
							long day = (long) Math.floor(diff / 86400);
							long hour = (long) Math.floor(diff % 86400 / 3600);
							long minute = (long) Math.floor(diff % 3600 / 60);
							long second = diff % 60;
							code_juli_time.setText("距离上课时间还有：" + day + "天"
									+ hour + "时" + minute + "分" + second + "秒");
						} else {
							// Once the time has passed the countdown stops for good; the later
							// rebuild finds timer null but uses the phase-3 layout, which shows no
							// countdown text.
							code_juli_time.setText("已过上课时间");
							timer.cancel();
							timer = null;
						}
					}

				};

				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						// The task runs on the Timer's own thread, so it only posts a message and
						// leaves the view updates to the handler.
						handler.sendEmptyMessage(0);
					}
				};

				// The first tick comes immediately, then one every second.
				timer.schedule(task, 0, 1000);	
			}
			

			// The same two-hour limit as the handler. Example: for a 15:00 class, 12:00 gives
			// phase 1, 13:30 gives phase 2 with the 20% fee notice, and 15:00:01 gives phase 3
			// with the leave-message form.
			if(courseTime - System.currentTimeMillis() > 1000 * 60 * 60 * 2){
				timerCode = 1;
				layout_order.setVisibility(View.VISIBLE);
				layout_course.setVisibility(View.VISIBLE);
				layout_course_blank.setVisibility(View.VISIBLE);
				layout_coach.setVisibility(View.VISIBLE);
				layout_code.setVisibility(View.VISIBLE);
				layout_code_blank.setVisibility(View.VISIBLE);
				layout_submit_cancel.setVisibility(View.VISIBLE);
			} else if(courseTime > System.currentTimeMillis()){
				timerCode = 2;
				alert.setText("课前两小时取消课程扣款20％");
				alert.setVisibility(View.VISIBLE);
				
				layout_code.setVisibility(View.VISIBLE);
				layout_code_blank.setVisibility(View.VISIBLE);
				layout_order.setVisibility(View.VISIBLE);
				layout_course.setVisibility(View.VISIBLE);
				layout_course_blank.setVisibility(View.VISIBLE);
				layout_coach.setVisibility(View.VISIBLE);
				layout_submit_cancel.setVisibility(View.VISIBLE);
			} else {
				timerCode = 3;
				
				layout_code.setVisibility(View.VISIBLE);
				layout_code_blank.setVisibility(View.VISIBLE);
				layout_order.setVisibility(View.VISIBLE);
				layout_course.setVisibility(View.VISIBLE);
				layout_course_blank.setVisibility(View.VISIBLE);
				layout_coach.setVisibility(View.VISIBLE);
				layout_leave_message.setVisibility(View.VISIBLE);
				
				// Renames the state only in the local copy for display; nothing is sent to the
				// server.
				orderBean.getOrderState().setName("未上课");
				order_status.setText(orderBean.getOrderState().getName());
			}
		} else if (statusCode == 4L) {
			layout_order.setVisibility(View.VISIBLE);
			layout_course.setVisibility(View.VISIBLE);
			layout_course_blank.setVisibility(View.VISIBLE);
			layout_coach.setVisibility(View.VISIBLE);
		} else if (statusCode == 7L) {
			layout_order.setVisibility(View.VISIBLE);
			layout_course.setVisibility(View.VISIBLE);
			layout_course_blank.setVisibility(View.VISIBLE);
			layout_coach.setVisibility(View.VISIBLE);
		} else if (statusCode == 23L) {
			layout_order.setVisibility(View.VISIBLE);
			layout_course.setVisibility(View.VISIBLE);
			layout_course_blank.setVisibility(View.VISIBLE);
			layout_coach.setVisibility(View.VISIBLE);
		} else if (statusCode == 21L || statusCode == 22L || statusCode == 24L) {
			layout_order.setVisibility(View.VISIBLE);
			layout_course.setVisibility(View.VISIBLE);
			layout_course_blank.setVisibility(View.VISIBLE);
			layout_coach.setVisibility(View.VISIBLE);
		}else if (statusCode == 5L) {
			layout_progress.setVisibility(View.VISIBLE);
			layout_progress_blank.setVisibility(View.VISIBLE);
			layout_impr.setVisibility(View.VISIBLE);
			layout_submit_comment.setVisibility(View.VISIBLE);
		}else if (statusCode == 6L) {
			layout_result.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A network failure only removes the dialog; the page keeps what it last showed, and a photo
	 * upload chain stops there.
	 */
	@Override
	public void GB_requestDidFailed(int tag) {
		GB_ToolUtils.dismissProgressDialog();
	}

	// Request tags: 1 order detail, 2 photo upload, 4 comment/report/cancel, 5 switch to Alipay, 6 switch to WeChat
	@Override
	public void GB_requestDidSuccess(GB_Response response, int tag) {
		// Tags 1, 5 and 6 close the dialog whatever the result. Tags 2 and 4 keep it open on
		// success, since a follow-up request (the next upload, the comment post or the reload)
		// follows.
		if (tag == 1) {
			GB_ToolUtils.dismissProgressDialog();
		} else if (tag == 5) {
			GB_ToolUtils.dismissProgressDialog();
		} else if (tag == 6) {
			GB_ToolUtils.dismissProgressDialog();
		}

		// Every branch below parses only responses that pass Response.checkStr.
		if (Response.checkStr(response.getResultStr())) {
			if (tag == 1) {
				orderBean = GB_JsonUtils.getBean(
						Response.getData(response.getResultStr()),
						"order", OrderBean.class);
				orderImprBeanList = GB_JsonUtils.getBeanList(
						Response.getData(response.getResultStr()),
						"impressions", OrderImpressionBean.class);
				setDataSource();
			} else if (tag == 2) {
				// The upload result carries the URL of the file just sent.
				ImageUploadBean bean = GB_JsonUtils.getBean(Response.getData(response.getResultStr()), ImageUploadBean.class);
				if (GB_ToolUtils.isNotBlank(bean) && GB_StringUtils.isNotBlank(bean.getUrl())) {
					// photoIndex was post-incremented when this upload started, so photoIndex-1 is
					// the bitmap it sent. Example: the first upload sends index 0 and leaves
					// photoIndex at 1.
					photoMap.put(photoList.get(photoIndex-1), bean.getUrl());
				}
				// Calling back in either uploads the next photo or, once all have been tried,
				// posts the comment.
				commitComment();
			}else if (tag == 4) {
				// Comment, message and cancel all refresh the page from the server and report
				// RESULT_OK to the screen that opened this one.
				initData();
				OrderDetailActivity.this.setResult(RESULT_OK);
			}else if (tag == 5) {
				// The server accepted the switch, so the stored pay type now matches the selection
				// and the repeat payNow goes on to payment.
				orderBean.setPayType(1);
				setCurrentPayType(1);
				payNow();
			}else if (tag == 6) {
				orderBean.setPayType(2);
				setCurrentPayType(2);
				payNow();
			} 
		} else {
			// A rejected upload ends the chain: the dialog closes and the comment is not posted.
			if (tag == 2) { 
				GB_ToolUtils.dismissProgressDialog();
			}else if (tag == 4) {
				GB_ToolUtils.dismissProgressDialog();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_arg_1:
			// The chooser's item positions decide the source: 0 is the camera ("相机"), 1 the
			// gallery ("相册").
			String[] arrayDianPing = { "相机", "相册" };
			Dialog alertDialog = new AlertDialog.Builder(
					OrderDetailActivity.this)
					.setTitle("请选择")
					.setItems(arrayDianPing,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										Intent cameraintent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// With EXTRA_OUTPUT the camera writes the full photo to
										// the temp path, which onActivityResult then crops.
										cameraintent.putExtra(
												MediaStore.EXTRA_OUTPUT, Uri
														.fromFile(new File(
																sdcardTempFilePath)));
										startActivityForResult(cameraintent,
												Config.REQUEST_TAKE_PHOTO_CODE);
									} else if (which == 1) {
										// Opens the gallery filtered to images; the chosen Uri
										// comes back in the result data.
										Intent intent = new Intent(
												Intent.ACTION_PICK, null);
										intent.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
										startActivityForResult(
												intent,
												Config.REQUEST_GALLERY_CODE);
									}
								}
							}).setNegativeButton("取消", null).create();
			alertDialog.show();
			break;
		case R.id.layout_alipay:
			setCurrentPayType(1);
			break;
		case R.id.layout_wechat:
			setCurrentPayType(2);
			break;
		case R.id.leave_message_btn:
			// A blank message shows an alert and sends nothing.
			if (GB_StringUtils.isBlank(leave_message_edittext.getText().toString())) {
				GB_AlertUtils.alertMsgInContext(getString(R.string.alert_leave_message_null));
			} else {
				GB_ToolUtils.showProgressDialog(null,
						getString(R.string.progress_load_ing), this);
				List<GB_NameObjectPair> arr = Url.getArr();
				arr.add(new GB_NameObjectPair("orderNo",orderNo+""));
				arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
				arr.add(new GB_NameObjectPair("message", leave_message_edittext.getText().toString())); 
				// Uses tag 4, so a success reloads the order, where the new state hides this form.
				HttpUtils.startPostAsyncRequest(Url.getOrderReport(), arr,
						4, this); 
			}
			break;
		// Both cancel buttons send the same cancel request and first log an analytics event that
		// records the order's state id.
		case R.id.pay_cancel_btn:
		case R.id.cancel_btn:
			HashMap<String, Object> map =new HashMap<String,Object>();
			map.put("当前订单状态：", ""+orderBean.getOrderState().getId());
			ZhugeSDK.onEvent(this, "取消订单", map);
			
			GB_ToolUtils.showProgressDialog(null,
					getString(R.string.progress_load_ing), this);
			List<GB_NameObjectPair> arr = Url.getArr();
			arr.add(new GB_NameObjectPair("orderNo",orderNo+""));
			arr.add(new GB_NameObjectPair("tokenId", User.getTokenId())); 
			HttpUtils.startPostAsyncRequest(Url.getOrderCancel(), arr,
					4, this); 
			break;
		case R.id.layout_submit_comment_btn:
			commitComment();
			break;
		case R.id.layout_submit_pay_btn:
			payNow();
			break;
		}
	}

	/**
	 * Asks the system crop activity for a square (1:1) crop scaled to size by size pixels. The
	 * bitmap comes back inline under "data" and arrives in onActivityResult under
	 * REQUEST_CUT_CODE.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Config.REQUEST_CUT_CODE);
	}
	
	/**
	 * Checks at most one radio: 1 checks the first pay option, 2 the second, and anything else
	 * leaves both unchecked. The value is then stored for payNow.
	 */
	private void setCurrentPayType(Integer payType) {
		radioAlipay.setImageDrawable(getResources().getDrawable(GB_ToolUtils.isNotNull(payType) && payType==1 ? R.drawable.radio_check : R.drawable.radio_uncheck));
		radioWechat.setImageDrawable(getResources().getDrawable(GB_ToolUtils.isNotNull(payType) && payType==2 ? R.drawable.radio_check : R.drawable.radio_uncheck));
		this.payType = payType;
	}
	
	/**
	 * Pays in two steps when the selection differs from the order's stored pay type: the switch
	 * request goes first (tag 5 or 6), and its success calls this method again, which finds the
	 * two equal and goes on to payment.
	 */
	private void payNow() {
		if (orderBean.getPayType() != payType) {
			GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_load_ing), this);
			List<GB_NameObjectPair> arr = Url.getArr();
			arr.add(new GB_NameObjectPair("orderNo", "" + orderNo));
			arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
			arr.add(new GB_NameObjectPair("payType", "" + payType));
			// Selection 1 uses tag 5; every other value uses tag 6.
			HttpUtils.startPostAsyncRequest(Url.getOrderPayType(), arr, payType==1 ? 5 : 6, this);
		} else {
			// With method 2 already stored, only an alert is shown and no payment starts.
			if (payType  == 2) {
				GB_AlertUtils.alertMsgInContext(getString(R.string.alert_await));
			} else {
				// Starts the Alipay flow with the course name, introduction, total fee as text and
				// order number; the result comes back to onPayComplete.
				AliPayUtils.pay(orderBean.getCourse().getName(), orderBean.getCourse().getIntroduce(), ""+orderBean.getTotalFee(), orderBean.getOrderNo(), this, this);	
			}
		}
	}
	
	/**
	 * Checks in order that the comment text, rating and impression are filled, alerting about the
	 * first one missing. Each call then either uploads the next unsent photo or, when none are
	 * left, posts the comment with the URLs collected so far.
	 */
	private void commitComment() {
		if (GB_StringUtils.isBlank(impr_comment_edittext.getText().toString())) {
			GB_AlertUtils.alertMsgInContext(getString(R.string.alert_comment_null));
		} else if (type == null) {
			GB_AlertUtils.alertMsgInContext(getString(R.string.alert_type_null));
		} else if (impr == null) {
			GB_AlertUtils.alertMsgInContext(getString(R.string.alert_impr_null));
		} else if (GB_NetWorkUtils.checkNetWork()) {
			// Photos are uploaded one at a time; each upload result calls back into this method
			if (GB_ToolUtils.isNotBlank(photoList) && photoIndex < photoList.size()) {
				// The File is only a handle to the path; the delete clears any earlier photo
				// before the next bitmap is written there.
				File f = new File(sdcardTempFilePath);
				if (f.exists()) {
					f.delete();
				}
				// The post-increment moves photoIndex past this photo before the upload starts,
				// which the tag-2 handler relies on.
				GB_FileUtils.writeBitmapToPath(photoList.get(photoIndex++), sdcardTempFilePath);
		        Map<String, GB_File> imageParams = new HashMap<String, GB_File>();
		        imageParams.put("file", new GB_File(f));
		        // Sends the staged file as the "file" part with no other form fields, under tag 2.
		        GB_NetWorkUtils.startMultipartPostAsyncRequest(Url.getCommUpload(), "UTF-8", new ArrayList<GB_NameObjectPair>(), imageParams, "images/png", 2, this);
			} else {
				// Reached when there are no photos or all of them have been tried; the dialog
				// stays open until the tag-4 reply.
				GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_load_ing), this);
				List<GB_NameObjectPair> arr = Url.getArr();
				arr.add(new GB_NameObjectPair("orderNo", "" + orderNo));
				arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
				arr.add(new GB_NameObjectPair("comment", impr_comment_edittext.getText().toString()));
				arr.add(new GB_NameObjectPair("type", "" + type));
				JSONArray imprArr = new JSONArray();
				// The single chosen impression id goes in a one-element JSON array of strings.
				imprArr.put("" + impr);
				arr.add(new GB_NameObjectPair("impressions", imprArr));
				JSONArray photoArr = new JSONArray();
				// Only photos that uploaded with a URL appear here; seq numbers follow the map's
				// iteration, starting at 0.
				Iterator<Map.Entry<Bitmap, String>> iter = photoMap.entrySet().iterator();
				int index = 0;
				while (iter.hasNext()) {
					JSONObject obj = new JSONObject();
					Map.Entry<Bitmap, String> entry = iter.next();
					try {
						obj.put("url", entry.getValue());
						obj.put("seq", index);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					photoArr.put(obj);
					index++;
				}
				arr.add(new GB_NameObjectPair("photos", photoArr));
				HttpUtils.startPostAsyncRequest(Url.getOrderComment(), arr, 4, this);
			}
		}
	}

	/**
	 * Logs analytics for two specific result codes, 6001 and 9000; the non-numeric check keeps
	 * Integer.valueOf from throwing.
	 */
	@Override
	public void onPayComplete(String code, String result) {
		if (GB_StringUtils.isNumeric(code) && Integer.valueOf(code).intValue() == 6001) {
			MobclickAgent.onEvent(this, "click_back-zhifubao");
		}
		if (GB_StringUtils.isNumeric(code) && Integer.valueOf(code).intValue() == 9000) {
			MobclickAgent.onEvent(this, "click_ok pay");
			ZhugeSDK.onEvent(this, "支付", null);
		}
		// Reloads the order whatever the outcome, so the page shows the server's current state.
		initData();
	}
}

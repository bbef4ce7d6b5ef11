/*
 * Shows the home screen: a banner carousel filled from the server plus category tiles that open a
 * coach search or other screens. After the activity is created, an async POST fetches the banner
 * list. The success callback parses it and posts it to myHandler, which builds one image and one
 * indicator dot per banner. It then starts auto-flipping; every flip-in animation posts another
 * message that moves the highlighted dot. Each tile and banner tap runs only when a host activity
 * implementing ICheckSlideMenu reports false from checkSlide(), and records analytics events
 * before launching.
 */
package com.zaldevia.www.activity.fm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenvalor.stat.ZhugeSDK;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_JsonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zaldevia.www.PedometerActivity;
import com.zaldevia.www.R;
import com.zaldevia.www.activity.SearchCoachActivity;
import com.zaldevia.www.activity.WebActivity;
import com.zaldevia.www.entity.BannerBean;
import com.zaldevia.www.entity.ParamsBean;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the network listener so HttpUtils can call back into
 * GB_requestDidSuccess/GB_requestDidFailed with the request code it was given.
 */
@SuppressWarnings({ "deprecation" })
public class HomeFragment extends Fragment implements GB_OnNetWorkListener, GestureDetector.OnGestureListener {
	/** 轮播图 */
	@ViewInject(R.id.bannerFlipper) ViewFlipper bannerFlipper;
	/** 轮播标记 */
	@ViewInject(R.id.mNumLayout) LinearLayout mNumLayout;
	/** 图片加载 */
	DisplayImageOptions options;
	/** 当前指引 */
	TextView currentGuide;
	
	/** 检查是否展开侧边栏回调 */
	public static interface ICheckSlideMenu {
		/**
		 * Every click handler here proceeds only when this returns false; a true result makes the
		 * tap do nothing.
		 */
		public boolean checkSlide();
	}
	
	// Stays null when the host activity does not implement ICheckSlideMenu, and then every handler
	// that checks it ignores taps.
	ICheckSlideMenu checkSlideMenuImpl;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if (activity instanceof ICheckSlideMenu) {
			checkSlideMenuImpl = (ICheckSlideMenu) activity;
		}
	}
	
	private GestureDetector gestureDetector;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		// Injection must run on the inflated view before any @ViewInject field or @OnClick handler
		// is used.
		ViewUtils.inject(this, view);
		
		gestureDetector = new GestureDetector(this);
		
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Built before loadBannerData() because handleData() passes these options to every banner
		// image. One default drawable covers loading, empty URI and failure, and images are cached
		// both in memory and on disk.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.banner_default).showImageForEmptyUri(R.drawable.banner_default)
			.showImageOnFail(R.drawable.banner_default).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).build();
		
		loadBannerData();
	}

	@OnClick(R.id.lifetime_layout)
	public void clickLifeTime(View v) {
		if (checkSlideMenuImpl != null && !checkSlideMenuImpl.checkSlide()) {
		}
	}
	
	@OnClick(R.id.adorable_line_layout)
	public void clickAdorableLine(View v) {
		if (checkSlideMenuImpl != null && !checkSlideMenuImpl.checkSlide()) {
			ZhugeSDK.onEvent(getActivity(), "最萌路线-侧栏", null);
			MobclickAgent.onEvent(getActivity(), "click_celan-meng");
			
			Intent intent = new Intent(getActivity(), PedometerActivity.class);
			startActivity(intent);
		}
	}

	@OnClick(R.id.js_layout)
	public void clickJS(View v) {
		if (checkSlideMenuImpl != null && !checkSlideMenuImpl.checkSlide()) {
			ZhugeSDK.onEvent(getActivity(), "首页-健身", null);
			MobclickAgent.onEvent(getActivity(), "click_fitness");
			
			Bundle bundle = new Bundle();
			bundle.putString("categoryBeanName", "健身");
			bundle.putString("title", "约教练");
			
			startFragmentActivity(SearchCoachActivity.class, bundle);
		}
	}
	
	@OnClick(R.id.yj_layout)
	public void clickYJ(View v) {
		if (checkSlideMenuImpl != null && !checkSlideMenuImpl.checkSlide()) {
			ZhugeSDK.onEvent(getActivity(), "首页-瑜伽", null);
			MobclickAgent.onEvent(getActivity(), "click_yoga");
			
			Bundle bundle = new Bundle();
			bundle.putString("categoryBeanName", "瑜伽");
			bundle.putString("title", "约教练");
			
			startFragmentActivity(SearchCoachActivity.class, bundle);
		}
	}

	@OnClick(R.id.dance_layout)
	public void clickDance(View v) {
		if (checkSlideMenuImpl != null && !checkSlideMenuImpl.checkSlide()) {
			ZhugeSDK.onEvent(getActivity(), "首页-跳舞", null);
			MobclickAgent.onEvent(getActivity(), "click_dance");
			
			Bundle bundle = new Bundle();
			bundle.putString("categoryBeanName", "舞蹈");
			bundle.putString("title", "约教练");
			
			startFragmentActivity(SearchCoachActivity.class, bundle);
		}
	}
	
	@OnClick(R.id.swim_layout)
	public void clickSwim(View v) {
		if (checkSlideMenuImpl != null && !checkSlideMenuImpl.checkSlide()) {
			ZhugeSDK.onEvent(getActivity(), "首页-游泳", null);
			MobclickAgent.onEvent(getActivity(), "click_swim");
			
			Bundle bundle = new Bundle();
			bundle.putString("categoryBeanName", "游泳");
			bundle.putString("title", "约教练");
			
			startFragmentActivity(SearchCoachActivity.class, bundle);
		}
	}
	
	@OnClick(R.id.ymq_layout)
	public void clickYMQ(View v) {
		if (checkSlideMenuImpl != null && !checkSlideMenuImpl.checkSlide()) {
			ZhugeSDK.onEvent(getActivity(), "首页-羽球", null);
			MobclickAgent.onEvent(getActivity(), "click_badminton");
			
			Bundle bundle = new Bundle();
			bundle.putString("categoryBeanName", "羽毛球");
			bundle.putString("title", "约教练");
			
			startFragmentActivity(SearchCoachActivity.class, bundle);
		}
	}
	
	@OnClick(R.id.qt_layout)
	public void clickOther(View v) {
		if (checkSlideMenuImpl != null && !checkSlideMenuImpl.checkSlide()) {
			ZhugeSDK.onEvent(getActivity(), "首页-其他", null);
			MobclickAgent.onEvent(getActivity(), "click_other");
			
			Bundle bundle = new Bundle();
			// An empty category name is sent for the catch-all tile, unlike the named categories
			// above.
			bundle.putString("categoryBeanName", "");
			bundle.putString("title", "约教练");
			
			startFragmentActivity(SearchCoachActivity.class, bundle);
		}
	}
	
	@OnClick(2131296627)
	public void click100YJL(View v) {
		if (checkSlideMenuImpl != null && !checkSlideMenuImpl.checkSlide()) {
			ZhugeSDK.onEvent(getActivity(), "100元约教练", null);
			MobclickAgent.onEvent(getActivity(), "click_100coach");
			
			Bundle bundle = new Bundle();
			// This tile filters by a price of 100 (stored as a double) instead of a category name.
			bundle.putDouble("price", 100);
			bundle.putString("title", "100元约教练");

			startFragmentActivity(SearchCoachActivity.class, bundle);
		}
	}
	
	@OnClick(R.id.yjl_layout)
	public void clickYJL(View v) {
		if (checkSlideMenuImpl != null && !checkSlideMenuImpl.checkSlide()) {
			ZhugeSDK.onEvent(getActivity(), "约教练", null);
			MobclickAgent.onEvent(getActivity(), "click_coach");
			
			Bundle bundle = new Bundle();
			bundle.putString("title", "约教练");

			startFragmentActivity(SearchCoachActivity.class, bundle);
		}
	}
	
	// A null bundle launches with no extras. The launch goes through the host activity, so it
	// requires the fragment to still be attached.
	private void startFragmentActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		getActivity().startActivity(intent);
	}


	
	private void loadBannerData() {
		List<GB_NameObjectPair> arr = Url.getArr();
		// Request code 0x01 is the value GB_requestDidSuccess checks to recognise the banner
		// response.
		HttpUtils.startPostAsyncRequest(Url.getBannerList(), arr, 0x01, HomeFragment.this);

	}
	
	
	@Override
	public void GB_requestDidFailed(int requestCode) {
		
	}

	@Override
	public void GB_requestDidSuccess(GB_Response response, int requestCode) {
		if (requestCode == 0x01) {
			String resultStr = response.getResultStr();
			
			// Only a response that passes Response.checkStr is parsed; an empty or null bean list
			// sends no message, so the flipper keeps its current children.
			if (Response.checkStr(resultStr)) {
				List<BannerBean> bannerBeans = 
						GB_JsonUtils.getBeanList(Response.getDataList(resultStr), BannerBean.class);
				if (bannerBeans != null && bannerBeans.size() > 0) {
					// The list travels as msg.obj to myHandler, so the view building runs on the
					// handler's looper thread rather than inside the network callback.
					Message.obtain(myHandler, 0x333, bannerBeans).sendToTarget();
				}
			}
		}
	}

	// Messages flow 0x333 (build banners) to 0x111 (start flipping) to repeated 0x222 (highlight
	// the dot at index arg1). A no-argument Handler binds to the looper of the thread that
	// constructs the fragment.
	private Handler myHandler = new Handler() {  
        public void handleMessage(Message msg) {   
            // A detached fragment has no activity to build the banners and animations with.
            if (!isAdded()) return;
            switch (msg.what) {    
            case 0x333:{
            	
            	handleData(msg);
            	
			}
				break;
			case 0x111:{	
				
				// These are set on each 0x111, and each time a new listener replaces the one on
				// the current in-animation.
				bannerFlipper.setInAnimation(getActivity(), R.anim.slide_in_right);
				bannerFlipper.setOutAnimation(getActivity(), R.anim.slide_out_left);
				
				bannerFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						// arg1 carries the index the flipper reports as displayed when the
						// slide-in begins. With three banners, moving to the second gives arg1 =
						// 1; arg2 is unused.
						Message.obtain(myHandler, 0x222, 
								bannerFlipper.getDisplayedChild(),
								-1).sendToTarget();						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
					}
				});
				bannerFlipper.startFlipping();
				
			}
				break;
			case 0x222:{
				// Null until handleData builds the first dots; otherwise it is the previously
				// highlighted dot, reset here before the new one is pressed.
				if (currentGuide != null) {
					currentGuide.setBackgroundResource(R.drawable.guide_defualt);
				}
				
				if (mNumLayout.getChildCount() >= 1) {
					// Dots were added one per flipper child in the same order, so arg1 indexes the
					// dot for the banner now shown.
					TextView currentText = (TextView) mNumLayout.getChildAt(msg.arg1);
					
					currentText.setBackgroundResource(R.drawable.guide_press);
					
					currentGuide = currentText;
				}
				
			}
				break;

			default:
				break;
			}

		};  
	};

	// Each gesture callback below returns false or does nothing, so none of them consumes a
	// gesture.
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	private void handleData(Message msg) {
		final List<BannerBean> bannerBeans = (List<BannerBean>) msg.obj;
		
		if (bannerBeans != null && bannerBeans.size() > 0) {
			
			// Clearing first means a repeated response replaces the carousel instead of appending
			// to it.
			bannerFlipper.removeAllViews();
			
			
			// The item is final so the click listener created for this banner captures its own
			// BannerBean.
			for (final BannerBean item : bannerBeans) {
				ImageView banner = new ImageView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				banner.setLayoutParams(params);
				banner.setScaleType(ImageView.ScaleType.FIT_XY);
				// A null or empty image URL skips loading, leaving a blank ImageView because the
				// placeholder options apply only inside displayImage.
				if (item.getImg() != null && !item.getImg().equals("")) {
					ImageLoader.getInstance().displayImage(item.getImg(), banner, options);
				}
				banner.setTag(item);
				banner.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						handleActivity(item);
						
					}
				});
				bannerFlipper.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			
			
			mNumLayout.removeAllViews();
			
			// The loop above runs only for a non-empty list, so in practice this takes the VISIBLE
			// branch.
			if (bannerFlipper.getChildCount() > 0) {
				mNumLayout.setVisibility(View.VISIBLE);
			}else {
				mNumLayout.setVisibility(View.INVISIBLE);
			}
			
	        for (int i = 0; i < bannerFlipper.getChildCount(); i++) {  
	            TextView textView = new TextView(getActivity());  
	            // Size and margins are in pixels: each dot is 15 by 15 with 5 on its left and
	            // right.
	            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);  
	            layoutParams.setMargins(5, 0, 5, 0);  
	            textView.setLayoutParams(layoutParams);  
	            
	            // Dot 0 starts pressed and becomes currentGuide, matching the flipper's first
	            // child before any flip happens.
	            if (i == 0) {  
	            	textView.setBackgroundResource(R.drawable.guide_press);
	            	currentGuide = textView;
	            }else {  
	            	textView.setBackgroundResource(R.drawable.guide_defualt);  
	            }  
	            
	            // Each dot carries the same BannerBean tag as the banner at its index.
	            textView.setTag(bannerFlipper.getChildAt(i).getTag());
	            
	            mNumLayout.addView(textView);  
	        }
			
			// Flipping starts only after the dots exist, so the first 0x222 message finds a dot at
			// the flipper's index.
			myHandler.sendEmptyMessage(0x111);
			
	        
		}
		
	}

	private void handleActivity(BannerBean item) {
		if (checkSlideMenuImpl != null && !checkSlideMenuImpl.checkSlide()) {
			// Only the types "native" and "h5" open a screen; any other type launches nothing but
			// still records the banner analytics events below.
			if (item.getType().equals("native")) { //native
				
				StringBuilder sBuilder = new StringBuilder();
				
				ArrayList<ParamsBean> params = item.getParams(); //取所有的参数值
				
				// Values are joined in list order with commas between them. Values "a", "b", "c"
				// give "a,b,c"; no parameters give an empty string.
				if (item.getParams() != null && params.size() > 0) {
					
					for (int i = 0; i < params.size(); i++) {
						sBuilder.append(params.get(i).getParamValue());  
						
						if (i != item.getParams().size()-1) {
							sBuilder.append(",");
						}
					}
				}
				
				// Under "native", only the "coachlist" ntype opens a screen; other ntypes fall
				// through with only the analytics events.
				if (item.getNtype().equals("coachlist")) {
					
					Bundle bundle = new Bundle();
					
					// The default title is used when the banner title is null or empty; the same
					// fallback applies to the h5 branch.
					String title = "约教练";
					
					if (item.getTitle() != null && !item.getTitle().equals("")) {
						title = item.getTitle();
					}
					
					bundle.putString("title", title);
					// The joined parameter string becomes the "services" filter for the coach
					// search, with surrounding whitespace trimmed.
					bundle.putString("services", sBuilder.toString().trim());
					
					startFragmentActivity(SearchCoachActivity.class, bundle);
				}
			}else if(item.getType().equals("h5")){ //h5
				
				Bundle bundle = new Bundle();
				
				String title = "约教练";
				
				if (item.getTitle() != null && !item.getTitle().equals("")) {
					title = item.getTitle();
				}
				
				bundle.putString("title", title);
				
				// The banner URL is passed to WebActivity as given, without any check here.
				bundle.putString("url", item.getUrl());
				
				startFragmentActivity(WebActivity.class, bundle);
				
			} 
			
			// These events fire for every banner tap that passes the side-menu check, whatever the
			// type, even when no screen was opened.
			ZhugeSDK.onEvent(getActivity(), "banner", null);
			MobclickAgent.onEvent(getActivity(), "click_banner");
		}
	}
	
}

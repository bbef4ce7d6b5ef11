/*
 * Home screen fragment that loads coach categories, draws them as a row of buttons and pages the
 * coach list for the selected category into a pull-to-refresh ListView. Setup runs initFrame then
 * initCategory, which either redraws cached categories or requests them as request type 1.
 * drawCategory builds the buttons and selects one; selectToolBtn resets to page 1 and calls
 * initData, which posts request type 2 for page 1 or type 3 for later pages. GB_requestDidSuccess
 * dispatches on that type: type 1 stores categories and redraws, type 2 replaces the adapter's
 * list and type 3 appends to it. pageIndex and currentBean carry state between these callbacks.
 */
package com.zaldevia.www.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenvalor.stat.ZhugeSDK;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.listeners.GB_OnNextListener;
import com.geekbean.android.listeners.GB_OnRefreshListener;
import com.geekbean.android.utils.GB_DeviceUtils;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.geekbean.android.widgets.GB_PullRefreshPullNextLinearLayout;
import com.umeng.analytics.MobclickAgent;
import com.zaldevia.www.R;
import com.zaldevia.www.adapter.MainAdapter;
import com.zaldevia.www.entity.CategoryBean;
import com.zaldevia.www.entity.UserBean;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Nav;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.utils.HttpUtils;
import com.zaldevia.www.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment首页模块
 */
public class RootMainFragment extends BaseRootFragment implements GB_OnNetWorkListener {
    /**
     * Holds one cell per category button; it is emptied and rebuilt on every drawCategory.
     */
    private LinearLayout toolLayout;
    private GB_PullRefreshPullNextLinearLayout listViewLayout;
    private ListView listView;

    private MainAdapter adapter;
    /**
     * The next page to request, 1-based. It is reset to 1 on refresh and on every category tap,
     * and it advances only after a non-empty page. Example: page 1 returns coaches, so it becomes
     * 2; pulling next requests page 2, and if that page is empty it stays 2, so the next pull asks
     * for page 2 again.
     */
    private int pageIndex = 1;

    /**
     * Stays null until request type 1 succeeds; once it is filled, initCategory redraws from it
     * without the network, so pull-to-refresh never fetches categories again.
     */
    private List<CategoryBean> categoryBeanList;
    private List<Button> categoryBtnList = new ArrayList<>();
    /**
     * Together with categoryBtnList, which keeps display order, it is cleared and refilled in
     * drawCategory.
     */
    private Map<Button, CategoryBean> categoryBtnMap = new HashMap<>();
    /**
     * The selected category. It is kept across redraws so a refresh restores the same selection.
     */
    private CategoryBean currentBean;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initFrame must run first: initCategory may call listViewLayout, and drawCategory needs
        // toolLayout, both of which initFrame looks up from pView, which onCreateView has already
        // set.
        initFrame();
        initCategory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pView = inflater.inflate(R.layout.fragment_main, null);
        return pView;
    }

    /**
     * initFrame
     */
    private void initFrame() {
        Nav.setTitle(getString(R.string.f_main_title_text), this);
        toolLayout = (LinearLayout) pView.findViewById(R.id.tool);
        listViewLayout = (GB_PullRefreshPullNextLinearLayout) pView.findViewById(R.id.listview_layout);
        listView = (ListView) pView.findViewById(R.id.listview);
        // Refresh resets to page 1 and then redraws the categories; drawCategory reselects
        // currentBean, which loads page 1 as request type 2 and so replaces the list.
        listViewLayout.setOnRefreshListener(new GB_OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                initCategory();
            }
        });
        // Loads pageIndex, which is usually above 1 here, so the result is appended as type 3; if
        // pageIndex is still 1, the request is type 2 and the list is replaced.
        listViewLayout.setOnNextListener(new GB_OnNextListener() {
            @Override
            public void onNext() {
                initData();
            }
        });
        adapter = new MainAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    private void initData() {
        if (GB_NetWorkUtils.checkNetWork()) {
            // A dialog may already be showing from the category request, whose success path does
            // not dismiss it; this check avoids opening a second one, and the type 2 or 3 response
            // closes it.
            if (!GB_ToolUtils.isShowing()) {
                GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_load_ing), getActivity());
            }
            List<GB_NameObjectPair> arr = Url.getArr();
            //按当前选中的分类筛选教练
            if (currentBean != null && GB_ToolUtils.isNotNull(currentBean.getId())) {
                arr.add(new GB_NameObjectPair("coachTypeId", currentBean.getId().toString()));
            }
            arr.add(new GB_NameObjectPair("pageNumber", pageIndex));
            arr.add(new GB_NameObjectPair("pageSize", "" + Config.PAGE_SIZE));
            // Request type 2 for the first page and 3 otherwise tells GB_requestDidSuccess whether
            // to replace or to append.
            HttpUtils.startPostAsyncRequest(Url.getCoachList(), arr, pageIndex == 1 ? 2 : 3, this);
        } else {
            // Offline: stops the dialog and both pull indicators so the list does not stay in a
            // loading state.
            GB_ToolUtils.dismissProgressDialog();
            listViewLayout.setOnRefreshComplete();
            listViewLayout.setOnNextComplete();
        }
    }

    private void initCategory() {
        // Cached categories are reused, so only the buttons are rebuilt.
        if (GB_ToolUtils.isNotBlank(categoryBeanList)) {
            drawCategory();
        } else {
            if (GB_NetWorkUtils.checkNetWork()) {
                GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_load_ing), getActivity());
                // Request type 1 fetches the category list; its success handler adds the "all"
                // entry and draws the buttons.
                HttpUtils.startPostAsyncRequest(Url.getCoachTypeList(), Url.getArr(), 1, this);
            } else {
                // No dialog was opened on this path, so only the refresh indicator is stopped.
                listViewLayout.setOnRefreshComplete();
            }
        }
    }

    /**
     * 画分类部分
     */
    private void drawCategory() {
        // Clearing first keeps repeated calls from stacking duplicate buttons and stale map
        // entries.
        toolLayout.removeAllViews();
        categoryBtnList.clear();
        categoryBtnMap.clear();
        if (GB_ToolUtils.isNotBlank(categoryBeanList)) {
            for (final CategoryBean bean : categoryBeanList) {
                // Each cell is 44dp tall with 15dp side padding and holds a transparent button
                // plus a 3dp underline aligned to its bottom centre.
                RelativeLayout r = new RelativeLayout(getActivity());
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        GB_DeviceUtils.dp2px(getActivity(), 44));
                r.setLayoutParams(rlp);
                r.setPadding(GB_DeviceUtils.dp2px(getActivity(), 15), 0, GB_DeviceUtils.dp2px(getActivity(), 15), 0);
                final Button btn = new Button(getActivity());
                RelativeLayout.LayoutParams btnlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                btnlp.setMargins(0, 0, 0, 0);
                btn.setPadding(GB_DeviceUtils.dp2px(getActivity(), 10), 0, GB_DeviceUtils.dp2px(getActivity(), 10), 0);
                btn.setLayoutParams(btnlp);
                btn.setText(bean.getName());
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records two analytics events, one with the category's event id and one
                        // with its name, before the selection changes.
                        MobclickAgent.onEvent(getActivity(), bean.getEventId());
                        ZhugeSDK.onEvent(getActivity(), bean.getName(), null);
                        selectToolBtn(btn);
                    }
                });
                btn.setTextSize(13);
                btn.setBackgroundColor(Color.TRANSPARENT);
                r.addView(btn);
                final View line = new View(getActivity());
                // btn.getWidth() is 0 before layout, so the listener below resets the width once
                // the button is measured. Example: a button laid out at 120px gets a centred 120px
                // underline.
                final RelativeLayout.LayoutParams linelp = new RelativeLayout.LayoutParams(
                        btn.getWidth(),
                        GB_DeviceUtils.dp2px(getActivity(), 3));
                linelp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                linelp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                line.setBackgroundColor(getResources().getColor(R.color.app_orange_color));
                UIUtil.addOnGlobalLayoutListener(btn, new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        linelp.width = btn.getWidth();
                        line.setLayoutParams(linelp);
                    }
                });
                r.addView(line);
                // The tag links each button to its underline so selectToolBtn can show or hide it
                // without another map.
                btn.setTag(line);
                categoryBtnMap.put(btn, bean);
                categoryBtnList.add(btn);
                toolLayout.addView(r);
            }
            //上次选择
            if (currentBean != null) {
                for (Map.Entry<Button, CategoryBean> entry : categoryBtnMap.entrySet()) {
                    if (entry.getValue() == currentBean) {
                        selectToolBtn(entry.getKey());
                        break;
                    }
                }
            } else {
                // The first draw selects index 0, which is the "all" entry that
                // GB_requestDidSuccess inserts at the front.
                selectToolBtn(categoryBtnList.get(0));
            }
        }
    }

    /**
     * Colours the chosen button orange and the others black, shows only its underline and records
     * its category. It then reloads page 1, so tapping the already selected button reloads as
     * well.
     */
    private void selectToolBtn(Button btn) {
        for (Button b : categoryBtnList) {
            b.setTextColor(getResources().getColor(b == btn ? R.color.app_orange_color : R.color.blackColor));
            View line = (View) b.getTag();
            line.setVisibility(b == btn ? View.VISIBLE : View.GONE);
            if (b == btn) {
                currentBean = categoryBtnMap.get(btn);
            }
        }
        pageIndex = 1;
        initData();
    }

    @Override
    public void GB_requestDidFailed(int requestType) {
        GB_ToolUtils.dismissProgressDialog();
        listViewLayout.setOnRefreshComplete();
        listViewLayout.setOnNextComplete();
    }


    @Override
    public void GB_requestDidSuccess(GB_Response response, int requestType) {
        // Only results that Response.checkStr accepts are parsed; the rest just stop the
        // indicators.
        if (Response.checkStr(response.getResultStr())) {
            // A response can arrive after the fragment is detached, and getString or getResources
            // would then throw IllegalStateException.
            if (this.isAdded()) {
                if (requestType == 1) {
                    categoryBeanList = GB_JsonUtils.getBeanList(Response.getDataList(response.getResultStr()), CategoryBean.class);
                    // Prepends an "all" category with a null id, so index 0 is the unfiltered
                    // list.
                    categoryBeanList.add(0, new CategoryBean(null, getString(R.string.app_all), null, "click_all"));
                    drawCategory();
                }
                if (requestType == 2 || requestType == 3) {
                    GB_ToolUtils.dismissProgressDialog();
                    listViewLayout.setOnRefreshComplete();
                    listViewLayout.setOnNextComplete();
                    List<UserBean> coachBeanList = GB_JsonUtils.getBeanList(Response.getDataList(response.getResultStr()), UserBean.class);
                    //如果获取到教练数据，则页码加1
                    if (GB_ToolUtils.isNotBlank(coachBeanList)) {
                        // Advancing only on a non-empty page means an empty page is requested
                        // again on the next pull.
                        pageIndex++;
                    }
                    // For type 3 the new page is appended to the adapter's current list in place;
                    // for type 2 that list is discarded.
                    List<UserBean> oldCoachBeanList = adapter.getmListData();
                    if (requestType == 2) {
                        adapter.setmListData(coachBeanList);
                    } else {
                        oldCoachBeanList.addAll(coachBeanList);
                        adapter.setmListData(oldCoachBeanList);
                    }
                    adapter.notifyDataSetChanged();

                }
            }
        } else {
            GB_ToolUtils.dismissProgressDialog();
            listViewLayout.setOnRefreshComplete();
            listViewLayout.setOnNextComplete();
        }
    }
}

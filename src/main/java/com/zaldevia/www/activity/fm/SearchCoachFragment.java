/*
 * Shows a paged list of nearby coaches that the user narrows by area, category and gender. On
 * resume the category list is fetched first. When it arrives, the handler fills the category
 * choices, applies a category named in the starting intent and requests the first page. Network
 * callbacks parse the replies and post messages to myHandler, which updates the adapter, ends the
 * list's load-more state and closes the loading dialog. Picking a value in a wheel dialog updates
 * the filter fields, resets pageIndex to 1 and sends a filter request, while scrolling to the
 * bottom repeats the current kind of request for the next page.
 */
package com.zaldevia.www.activity.fm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zenvalor.stat.ZhugeSDK;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;
import com.zaldevia.www.R;
import com.zaldevia.www.activity.CoachInfoDetailsActivity;
import com.zaldevia.www.adapter.CoachSearchAdapter;
import com.zaldevia.www.dao.PublicDao;
import com.zaldevia.www.entity.CategoryBean;
import com.zaldevia.www.entity.UserBean;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.DialogTools;
import com.zaldevia.www.utils.HttpUtils;
import com.zaldevia.www.utils.WheelDialogUtils;
import com.zaldevia.www.widget.CustomListView;

import java.util.List;

public class SearchCoachFragment extends Fragment implements WheelDialogUtils.IOperateMethod, GB_OnNetWorkListener {

    @ViewInject(R.id.lvSearch)
    CustomListView lvSearch;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.tvArea)
    TextView tvArea;
    @ViewInject(R.id.tvSex)
    TextView tvSex;
    @ViewInject(R.id.tvType)
    TextView tvType;
    CoachSearchAdapter adapter;
    /**
     * Set just before the details screen starts; the intent carries no coach, so the selected row
     * is handed over only through this static field.
     */
    public static UserBean userBean;

    /**
     * Parsed categories with an entry for all categories inserted at index 0, so index i here
     * matches index i of typeArray and of the wheel choice. It stays null until the category
     * request succeeds, which makes onResume retry it.
     */
    private List<CategoryBean> categoryBeanList;

    String[] areaArray;
    String[] typeArray;
    String[] sexArray;
    WheelDialogUtils wheelDialogUtils;
    public final int TAG_AREA = 0x01;
    public final int TAG_TYPE = 0x02;
    public final int TAG_SEX = 0x03;
    public final int OTHER = 0x04;

    DialogTools dialogTools = new DialogTools();

    /**
     * Next page to request: starts at 1, is reset to 1 by each filter choice, and grows by one on
     * each reply that holds coaches, before the handler sees that reply.
     */
    private int pageIndex = 1;
    Dialog showLoad;

    String categoryBeanName;
    /**
     * loadData sends these filter values only when they are set: -1 for coachTypeId, gender and
     * price, null for nativePlace, and null or empty for services all mean the parameter is left
     * out.
     */
    long coachTypeId = -1;
    int gender = -1;
    String nativePlace = null;
    /**
     * Once any filter is chosen this stays true, so every later load-more is also sent as a filter
     * request.
     */
    boolean isFilter = false;
    double price = -1;
    String services = "";

    /**
     * Network callbacks only post messages here; all changes to the adapter, labels and dialogs
     * happen in handleMessage.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what)
            {

                // 品类列表加载完成
                case 546:
                    // The names are copied in list order; if one equals the name passed in the
                    // intent, its id becomes the category filter and its label is shown before the
                    // first page is requested.
                    typeArray = new String[categoryBeanList.size()];
                    for (int j = 0; j < typeArray.length; j++) {
                        String name = categoryBeanList.get(j).getName();
                        typeArray[j] = name;
                        if (categoryBeanName != null && categoryBeanName.equals(name)) {
                            coachTypeId = categoryBeanList.get(j).getId();
                            tvType.setText(name);
                        }
                    }
                    loadData(coachTypeId, gender, nativePlace, price, services, isFilter);
                    break;

                // 品类列表为空
                case 819:
                    // With no categories only one entry is offered, so clickComplete rejects any
                    // later category choice above index 0.
                    typeArray = new String[] { "全部" };
                    loadData(coachTypeId, gender, nativePlace, price, services, isFilter);
                    break;

                // 筛选结果
                case 1365:
                    List<UserBean> userBeanDatas = (List<UserBean>) msg.obj;
                    // An empty first page clears the rows of the previous filter; an empty later
                    // page keeps the rows already shown.
                    if (userBeanDatas != null && userBeanDatas.size() == 0) {
                        if (pageIndex == 1) adapter.clearData();
                        if (isAdded()) dialogTools.showTextPromptDialog(getActivity(), "暂无最新数据", 1500);
                        lvSearch.onLoadMoreComplete();
                        break;
                    }
                    // pageIndex is 2 here when a filter returned its first non-empty page, because
                    // the filter reset it to 1 and the success callback already advanced it. That
                    // page replaces the old rows; pages 3 and up are appended.
                    if (pageIndex == 2){
                        adapter.addDataPreClear(userBeanDatas);
                    } else{
                        adapter.addData(userBeanDatas);
                    }
                    lvSearch.onLoadMoreComplete();
                    break;

                // 加载更多结果
                case 1092:
                    // Rows from the first unfiltered page and from later pages are always
                    // appended; an empty list adds nothing.
                    List<UserBean> temps = (List<UserBean>) msg.obj;
                    adapter.addData(temps);
                    lvSearch.onLoadMoreComplete();
                    break;

                // 关闭加载对话框
                case 273:
                    // Every success and failure path ends here to close the loading dialog and end
                    // a load-more.
                    if (showLoad != null && showLoad.isShowing()) showLoad.dismiss();
                    lvSearch.onLoadMoreComplete();
                    break;
            }
        }
    };

    public SearchCoachFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_coach, null);
        // Binds the @ViewInject fields and the @OnClick/@OnItemClick handlers; the views are null
        // before this runs.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // price defaults to -1 so it is left out of requests, and services may be null, which
        // loadData also skips.
        categoryBeanName = getActivity().getIntent().getStringExtra("categoryBeanName");
        services = getActivity().getIntent().getStringExtra("services");
        price = getActivity().getIntent().getDoubleExtra("price", -1);

        title.setText(getActivity().getIntent().getStringExtra("title"));
        //设置下拉刷新不能用
        lvSearch.setCanRefresh(false);
        //让下拉刷新完成之后不跳转到第一页
        lvSearch.setMoveToFirstItemAfterRefresh(false);
        //设置支持加载更多
        lvSearch.setCanLoadMore(true);
        //设置滚到底部是否自动加载
        lvSearch.setAutoLoadMore(true);

        lvSearch.setOnRefreshListener(null);
        // Load-more reuses the current filter fields and pageIndex, so it fetches the page after
        // the last one that returned coaches.
        lvSearch.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(coachTypeId, gender, nativePlace, price, services, isFilter);
            }
        });

        adapter = new CoachSearchAdapter(getActivity());
        lvSearch.setAdapter(adapter);
    }

    @OnClick(R.id.layBack)
    public void clickLayBack(View view) {
        getActivity().finish();
    }

    @OnClick(R.id.layArea)
    public void clickLayArea(View view) {
        // The surrounding layout forwards to the label's handler with a null view, which that
        // handler does not read.
        clickArea(null);
    }

    @OnClick(R.id.tvArea)
    public void clickArea(View view) {
        ZhugeSDK.onEvent(getActivity(), "地区" , null);
        MobclickAgent.onEvent(getActivity(), "click_locality");
        areaArray = getResources().getStringArray(R.array.choose_coach_area);
        initBottom("选择地区", TAG_AREA, areaArray);
    }

    @OnClick(R.id.layType)
    public void clickLayType(View view) {
        clickType(null);
    }

    @OnClick(R.id.tvType)
    public void clickType(View view) {
        ZhugeSDK.onEvent(getActivity(), "品类" , null);
        MobclickAgent.onEvent(getActivity(), "click_class");
        // Before the category list arrives, only this single entry can be picked.
        if (typeArray == null) {
            typeArray = new String[] { "全部" };;
        }
        initBottom("选择品类", TAG_TYPE, typeArray);
    }

    @OnClick(R.id.laySex)
    public void clickLaySex(View view) {
        clickSex(null);
    }

    @OnClick(R.id.tvSex)
    public void clickSex(View view) {
        ZhugeSDK.onEvent(getActivity(), "性别", null);
        MobclickAgent.onEvent(getActivity(), "click_sex");
        sexArray = getResources().getStringArray(R.array.choose_coach_sex);
        initBottom("选择性别", TAG_SEX, sexArray);
    }

    private void initBottom(String title, int chooseType, String[] contents) {
        // chooseType is passed back to clickComplete and decides which filter is updated; this
        // fragment receives both the quit and the complete callbacks.
        wheelDialogUtils = new WheelDialogUtils(getActivity(), title, chooseType, contents, this);
        wheelDialogUtils.show();
    }

    @Override
    public void clickQuit() {
        wheelDialogUtils.dismiss();
        wheelDialogUtils = null;
    }

    @OnItemClick(R.id.lvSearch)
    public void clickItem(AdapterView<?> parent, View view, int position, long id) {
        // A row id of -1 is ignored; otherwise the id, not the position, is used as the index into
        // the adapter.
        if (id == -1) return;
        int pos = (int) id;
        userBean = (UserBean) adapter.getItem(pos);
        if (userBean != null) {
            Intent intent = new Intent(getActivity(), CoachInfoDetailsActivity.class);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void clickComplete(int chooseType, int newValue) {
        clickQuit();
        // Index 0 of each wheel clears that filter and restores the default label. An index past
        // the array's end leaves the switch without changes, yet the reload below still runs.
        switch (chooseType) {
            case TAG_AREA:
                if (newValue == 0){
                    nativePlace = null;
                    tvArea.setText("地区");
                } else {
                    if (!(areaArray.length > 0)) break;
                    if (newValue >= areaArray.length) break;
                    tvArea.setText(areaArray[newValue]);
                    nativePlace = areaArray[newValue];
                }
                break;
            case TAG_TYPE:
                if (newValue == 0){
                    coachTypeId = -1;
                    tvType.setText("品类");
                } else {
                    if (!(typeArray.length > 0)) break;
                    if (newValue >= typeArray.length) break;
                    tvType.setText(typeArray[newValue]);
                    // The same index is valid in categoryBeanList because typeArray was built from
                    // it. With the one-entry fallback typeArray, any index of 1 or more is already
                    // rejected, so the null list is never read.
                    CategoryBean categoryBean = categoryBeanList.get(newValue);
                    coachTypeId = categoryBean.getId();
                }
                break;
            case TAG_SEX:
                if (newValue == 0){
                    gender = -1;
                    tvSex.setText("性别");
                } else {
                    if (!(sexArray.length > 0)) break;
                    if (newValue >= sexArray.length) break;
                    tvSex.setText(sexArray[newValue]);
                    // Wheel index 1 sends gender 1 and every other non-zero index sends 0.
                    gender = (newValue == 1 ? 1 : 0);
                }
                break;
        }
        // Each choice restarts at page 1 as a filter request, so the handler's pageIndex check
        // replaces the rows with the new first page.
        pageIndex = 1;
        isFilter = true;
        loadData(coachTypeId, gender, nativePlace, price, services, isFilter);
    }

    private void loadData(long coachTypeId, int gender, String nativePlace, double price, String services, boolean isFilter) {
        // Builds the POST parameters from the passed filter values, the pageIndex field, and the
        // shared location and login state; values that are not set are left out rather than sent
        // as defaults.
        List<GB_NameObjectPair> arr = Url.getArr();
        if (coachTypeId != -1) arr.add(new GB_NameObjectPair("coachTypeId", coachTypeId));
        if (gender != -1) arr.add(new GB_NameObjectPair("gender", gender));
        // Coordinates are added only when a location fix has been stored in PublicDao.
        BDLocation location = PublicDao.bdLocation;
        if (location != null) {
            arr.add(new GB_NameObjectPair("longitude", location.getLongitude()));
            arr.add(new GB_NameObjectPair("latitude", location.getLatitude()));
        }
        if (User.isLogin()) arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
        if (nativePlace != null) arr.add(new GB_NameObjectPair("nativePlace", nativePlace));
        arr.add(new GB_NameObjectPair("pageNumber", pageIndex));
        arr.add(new GB_NameObjectPair("pageSize", Config.PAGE_SIZE + ""));
        if (price != -1) arr.add(new GB_NameObjectPair("price", price));
        if (services != null && !services.equals("")) arr.add(new GB_NameObjectPair("services", services));
        // 请求类型：2 首页，3 加载更多，4 筛选
        if (!isFilter) {
            HttpUtils.startPostAsyncRequest(Url.getNearbyCoachList(), arr, pageIndex == 1 ? 2 : 3, this);
        } else {
            HttpUtils.startPostAsyncRequest(Url.getNearbyCoachList(), arr, 4, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The category list is loaded only once per fragment instance; a failed or unparsed reply
        // leaves it null, so the next resume tries again.
        if (categoryBeanList == null) initCategory();
    }

    private void initCategory() {
        // The loading dialog stays open until a reply or a failure posts message 273.
        showLoad = dialogTools.showLoad(getActivity(), "加载中...", true);
        HttpUtils.startPostAsyncRequest(Url.getCoachTypeList(), Url.getArr(), 1, this);
    }

    @Override
    public void GB_requestDidFailed(int requestType) {
        // A failed request of any type only closes the dialog and ends the load-more; pageIndex
        // and the rows stay as they were.
        myHandler.sendEmptyMessage(273);
    }

    @Override
    public void GB_requestDidSuccess(GB_Response response, int requestType) {
        // isAdded guards getString below, which needs an attached fragment.
        if (requestType == 1 && isAdded()) {
            categoryBeanList = GB_JsonUtils.getBeanList(Response.getDataList(response.getResultStr()), CategoryBean.class);
            if (categoryBeanList != null) {
                // The entry at index 0 shifts every category up by one, matching the wheel, where
                // index 0 clears the filter instead of selecting a category.
                categoryBeanList.add(0, new CategoryBean(null, getString(R.string.app_all), null, "click_all"));
            }
            if (categoryBeanList == null || categoryBeanList.size() == 0) {
                myHandler.sendEmptyMessage(819);
            } else {
                myHandler.sendEmptyMessage(546);
            }
        }
        if (requestType == 2 || requestType == 3) {
            String resultStr = response.getResultStr();
            // A reply that fails Response.checkStr only closes the dialog and leaves pageIndex
            // unchanged, so the same page is requested again.
            if (!Response.checkStr(resultStr)) {
                myHandler.sendEmptyMessage(273);
                return;
            }
            List<UserBean> userBeanList = GB_JsonUtils.getBeanList(Response.getDataList(resultStr), UserBean.class);
            // pageIndex moves on only when coaches arrived, so after an empty page the next scroll
            // asks for the same page again.
            if(GB_ToolUtils.isNotBlank(userBeanList)){
                pageIndex++;
            }
            if (userBeanList == null) {
                myHandler.sendEmptyMessage(273);
                return;
            }
            Message message = Message.obtain();
            message.what = 1092;
            message.obj = userBeanList;
            myHandler.sendMessage(message);
            // The two messages are queued in order, so the rows are added before the dialog
            // closes.
            myHandler.sendEmptyMessage(273);
        }
        if (requestType == 4) {
            String resultStr = response.getResultStr();
            if (!Response.checkStr(resultStr)) {
                myHandler.sendEmptyMessage(273);
                return;
            }
            List<UserBean> userBeanList = GB_JsonUtils.getBeanList(Response.getDataList(resultStr), UserBean.class);
            // Handled like types 2 and 3 except that the rows go to message 1365, whose first-page
            // check relies on this increment happening first.
            if(GB_ToolUtils.isNotBlank(userBeanList)){
                pageIndex++;
            }
            if (userBeanList == null) {
                myHandler.sendEmptyMessage(273);
                return;
            }
            Message message = Message.obtain();
            message.what = 1365;
            message.obj = userBeanList;
            myHandler.sendMessage(message);
            myHandler.sendEmptyMessage(273);
        }
    }

}

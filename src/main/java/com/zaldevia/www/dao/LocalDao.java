/*
 * Builds the fixed menu entries for the "me" screen as a new list of maps, one map per entry, in
 * the order of the blocks below. Each map has two keys read from the string resources tag_arg_1
 * and tag_arg_2. The first key maps to the label text and the second to a drawable resource id.
 * Because the keys are looked up through the given Context, code that reads these maps must use
 * the same two string resources.
 */
package com.zaldevia.www.dao;

import android.content.Context;

import com.zaldevia.www.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalDao {

    /**
     * 获取更多列表数据
     */
    public static List<Map<String, Object>> getMoreList(Context context) {
        // Holds five entries on every call. Values are mixed: the label key holds a String and the
        // icon key holds an Integer resource id, so readers cast per key.
        List<Map<String, Object>> list = new ArrayList<>();
        {
            Map<String, Object> item = new HashMap<>();
            item.put(context.getString(R.string.tag_arg_1), "我的订单");
            item.put(context.getString(R.string.tag_arg_2), R.drawable.icon_me_order);
            list.add(item);
        }
        {
            Map<String, Object> item = new HashMap<>();
            item.put(context.getString(R.string.tag_arg_1), "我的消息");
            item.put(context.getString(R.string.tag_arg_2), R.drawable.icon_me_message);
            list.add(item);
        }
        {
            Map<String, Object> item = new HashMap<>();
            item.put(context.getString(R.string.tag_arg_1), "我的收藏");
            item.put(context.getString(R.string.tag_arg_2), R.drawable.icon_me_favorite);
            list.add(item);
        }
        {
            Map<String, Object> item = new HashMap<>();
            item.put(context.getString(R.string.tag_arg_1), "修改密码");
            item.put(context.getString(R.string.tag_arg_2), R.drawable.icon_me_lock);
            list.add(item);
        }
        {
            Map<String, Object> item = new HashMap<>();
            item.put(context.getString(R.string.tag_arg_1), "检查版本");
            item.put(context.getString(R.string.tag_arg_2), R.drawable.icon_me_version);
            list.add(item);
        }
        return list;
    }
}

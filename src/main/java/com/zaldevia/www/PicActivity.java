/*
 * Full-screen image browser. The URL array and the starting index come from the intent, and a
 * ViewPager shows one ImageView per URL. A counter text follows the selected page, and tapping any
 * image closes the screen.
 */
package com.zaldevia.www;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 大图浏览：tag_arg_1 为图片地址数组，tag_arg_2 为开始显示的下标，左右滑动切换，点击关闭。
 */
public class PicActivity extends Activity {

    private String[] urls;
    private TextView indexText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic);

        urls = getIntent().getStringArrayExtra(getString(R.string.tag_arg_1));
        // A missing array becomes an empty one, so getCount and showIndex never see null.
        if (urls == null) {
            urls = new String[0];
        }
        int position = getIntent().getIntExtra(getString(R.string.tag_arg_2), 0);

        indexText = (TextView) findViewById(R.id.pic_index);
        ViewPager pager = (ViewPager) findViewById(R.id.pic_pager);
        pager.setAdapter(new PicAdapter());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        pager.setCurrentItem(position);
        // showIndex is called directly, so the counter is filled in without waiting for a
        // page-change callback.
        showIndex(position);
    }

    private void showIndex(int position) {
        // position counts from zero, so it is shown plus one. For example, the third of five
        // images has position 2 and gives the arguments 3 and 5.
        indexText.setText(getString(R.string.pic_index, position + 1, urls.length));
    }

    private class PicAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page builds a fresh ImageView. destroyItem removes it again, and
            // isViewFromObject works because the view itself is the key object for its page.
            ImageView imageView = new ImageView(PicActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage(urls[position], imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

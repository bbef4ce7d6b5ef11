/*
 * Summary screen for a finished running or cycling session. It reads the session values from
 * intent extras, formats them into text views, and adds a TrackView that draws the recorded
 * latitude/longitude list as one path. Missing extras fall back to defaults: the cycling title,
 * the current time, zero values and an empty track.
 */
package com.zaldevia.www;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldevia.www.entity.LatLngPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 运动总结：显示计步器保存的这次运动的数据和轨迹。
 */
public class StopRecordActivity extends Activity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_record);

        Intent intent = getIntent();
        // Only type 1 selects the running title; the default of 2 and every other value show the
        // cycling title.
        int type = intent.getIntExtra("currentSelectedType", 2);
        long startTime = intent.getLongExtra("startTime", System.currentTimeMillis());

        setText(R.id.stop_record_title, getString(type == 1 ? R.string.stop_record_running : R.string.stop_record_cycling));
        setText(R.id.stop_record_start, getString(R.string.stop_record_start,
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(startTime))));
        // Distance and speed are rounded to two decimals, so 3.14159 is shown as 3.14.
        setText(R.id.stop_record_distance, String.format(Locale.CHINA, "%.2f", intent.getFloatExtra("distanceValue", 0f)));
        setText(R.id.stop_record_duration, intent.getStringExtra("timeValue"));
        setText(R.id.stop_record_speed, String.format(Locale.CHINA, "%.2f", intent.getFloatExtra("speedValue", 0f)));
        setText(R.id.stop_record_calories, String.valueOf(intent.getIntExtra("coloriesValue", 0)));
        setText(R.id.stop_record_step, String.valueOf(intent.getIntExtra("stepValue", 0)));

        // The list may be null here; TrackView replaces a null list with an empty one.
        ArrayList<LatLngPoint> points = (ArrayList<LatLngPoint>) intent.getSerializableExtra("latLngPointList");
        ((FrameLayout) findViewById(R.id.stop_record_track)).addView(new TrackView(this, points),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        findViewById(R.id.stop_record_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /** 把经纬度轨迹按比例画在视图中 */
    static class TrackView extends View {
        private final List<LatLngPoint> points;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TrackView(Context context, List<LatLngPoint> points) {
            super(context);
            this.points = points != null ? points : new ArrayList<LatLngPoint>();
            paint.setColor(Color.rgb(0xff, 0x66, 0x00));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // With fewer than two points there is nothing to connect, so nothing is drawn.
            if (points.size() < 2) {
                return;
            }
            double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
            double minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
            for (LatLngPoint p : points) {
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLng = Math.min(minLng, p.longitude);
                maxLng = Math.max(maxLng, p.longitude);
            }
            float pad = 20f;
            float w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
            // Both axes share one scale, taken from the larger of the latitude and longitude
            // spans, so the track keeps its proportions. The 1e-6 floor avoids dividing by zero
            // when every point is identical.
            double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-6);
            // Example: a 400 by 300 view leaves 360 by 260 after the 20-pixel padding. With a span
            // of 0.01 degrees the scale is 260 / 0.01 = 26000 pixels per degree, so the track fits
            // the shorter side.
            double scale = Math.min(w, h) / span;
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                LatLngPoint p = points.get(i);
                float x = (float) (pad + (p.longitude - minLng) * scale);
                // Latitude is subtracted from the maximum because screen y grows downward, which
                // puts the northernmost point at the top. Longitude grows to the right from
                // minLng.
                float y = (float) (pad + (maxLat - p.latitude) * scale);
                // The first point starts the path, and each later point adds a segment from the
                // one before it.
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}

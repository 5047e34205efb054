/*
 * Shows the current weather condition in a list header and the daily forecasts as list rows,
 * fetching both through ApiClient each time the fragment resumes. The single futureCallback
 * handles every response: it fills the header from the condition, copies the forecasts into _data,
 * which the adapter reads directly, and then switches between the loader and the empty retry
 * layout. The root view is inflated only once and kept in _mainView; later onCreateView calls
 * detach it from its old parent and reuse it, so the header views and _data survive.
 * setupHeader(View) must run before initViews, because initViews uses _emptyLayout and
 * _loaderProgress, which are looked up in the header.
 */
package com.garlanor.mystorm.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanor.mystorm.R;
import com.garlanor.mystorm.Shared;
import com.garlanor.mystorm.WeatherCode;
import com.garlanor.mystorm.api.ApiClient;
import com.garlanor.mystorm.api.model.WeatherCondition;
import com.garlanor.mystorm.api.model.WeatherData;
import com.garlanor.mystorm.api.model.WeatherForecast;
import com.garlanor.mystorm.utils.LogUtil;
import com.garlanor.mystorm.utils.InternetConnection;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;

public class WeatherFragment extends Fragment {

    private View _mainView;

    private WeatherAdapter _adapter;
    private LinearLayout _headerLayout , _emptyLayout;
    private TextView _dateText, _iconText, _tempText
            , _tempValueText, _cityText, _textText, _windChillText, _visibilityText
            , _humidityText, _windDirectionText;

    private RelativeLayout _loaderProgress;
    /**
     * Written only by futureCallback and read live by WeatherAdapter, which keeps no copy, so
     * every change must be followed by notifyDataSetChanged.
     */
    private ArrayList<WeatherForecast> _data = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e("AAA onCREATE weather");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, not only on creation, so coming back to the fragment refreshes
        // the data; the result arrives in futureCallback.
        ApiClient.getWeather(getActivity(), futureCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.e("AAA createView weather");
        // A kept view must leave its previous parent before it is returned, since a view can have
        // only one parent. When it has no parent, removing it from container changes nothing.
        if (_mainView != null) {
            ViewGroup parent = (ViewGroup) _mainView.getParent();
            if (parent == null)
                parent = container;
            parent.removeView(_mainView);

        } else {
            _mainView = inflater.inflate(R.layout.fragment_alerts, container, false);
            View header = inflater.inflate(R.layout.header_weather, null);
            setupHeader(header);
            initViews(_mainView, header);
            // If forecasts are already held, the new adapter is told to draw them; otherwise the
            // loader shows until futureCallback runs.
            if (_data.isEmpty()) {
                _loaderProgress.setVisibility(View.VISIBLE);
            } else {
                _adapter.notifyDataSetChanged();
            }
        }
        return _mainView;
    }

    private void setupHeader(View v) {
        _headerLayout = (LinearLayout) v.findViewById(R.id.layout_header);
        _dateText = (TextView) v.findViewById(R.id.text_date);
        _iconText = (TextView) v.findViewById(R.id.text_icon);
        _tempText = (TextView) v.findViewById(R.id.text_temp);
        _tempValueText = (TextView) v.findViewById(R.id.text_temp_value);
        _cityText = (TextView) v.findViewById(R.id.text_city);
        _textText = (TextView) v.findViewById(R.id.text_text);
        _windChillText = (TextView) v.findViewById(R.id.text_wind_chill);
        _visibilityText = (TextView) v.findViewById(R.id.text_visibility);
        _humidityText = (TextView) v.findViewById(R.id.text_humidity);
        _windDirectionText = (TextView) v.findViewById(R.id.text_wind_direction);
        _loaderProgress = (RelativeLayout) v.findViewById(R.id.rl_progress_loader);
        _emptyLayout = (LinearLayout) v.findViewById(R.id.layout_empty);
        // The icon TextView shows glyphs from this font, and WeatherCode supplies the matching
        // characters.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weather.ttf");
        _iconText.setTypeface(type);
    }

    private void initViews(View v , View header) {
        ListView itemList = (ListView) _mainView.findViewById(R.id.list_data);
        _adapter = new WeatherAdapter();
        // The header is not selectable. It is added before setAdapter, which older Android
        // versions require for header views.
        itemList.addHeaderView(header, null, false);
        itemList.setAdapter(_adapter);
        // Tapping the empty layout retries the request: it hides itself, shows the loader and
        // reuses the same callback.
        _emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _emptyLayout.setVisibility(View.GONE);
                _loaderProgress.setVisibility(View.VISIBLE);
                ApiClient.getWeather(getActivity(), futureCallback);
            }
        });
    }

    /**
     * For example, a temp of 21 with unit C shows "21°" and "C" in separate views, and a windChill
     * of 18 C shows "Feels like 18°C".
     */
    private void setupHeader(WeatherCondition data) {
        _headerLayout.setVisibility(View.VISIBLE);
        _dateText.setText(data.date);
        _iconText.setText(WeatherCode.getWeatherIconCode(getActivity(), data.code));
        _tempText.setText(data.temp.value + "°");
        _tempValueText.setText(data.temp.unit);
        // The city comes from the stored user, not from the response.
        _cityText.setText(Shared.user.city);
        _textText.setText(data.text);
        _windChillText.setText("Feels like " + data.windChill.value + "°" + data.windChill.unit);
        _visibilityText.setText("Visibility " + data.visibility.value + " " + data.visibility.unit);
        _humidityText.setText("Humidity " + data.humidity + "%");
        _windDirectionText.setText("Wind " + data.windSpeed.value + " "
                + data.windSpeed.unit + " " + data.windDirection);

    }

    /**
     * One callback serves onResume and the retry tap.
     */
    private FutureCallback<WeatherData> futureCallback = new FutureCallback<WeatherData>() {
        @Override
        public void onCompleted(Exception e, WeatherData result) {
            // The header stays hidden unless setupHeader shows it again for a non-null condition,
            // and the loader stays up until forecasts arrive.
            _headerLayout.setVisibility(View.GONE);
            _loaderProgress.setVisibility(View.VISIBLE);
            if (e == null) {
                // A null result, or a null condition or forecast list, leaves _data untouched, so
                // earlier forecasts stay in the list.
                if(result!=null){
                    if(result.condition!=null){
                        setupHeader(result.condition);
                    }
                    if(result.forecasts!=null){
                        // The loader is hidden when forecasts arrive.
                        _loaderProgress.setVisibility(View.GONE);
                        _data.clear();
                        _data.addAll(result.forecasts);
                    }
                }
            } else {
                // A toast appears only when no network is connected; other errors show no message.
                if (!InternetConnection.checkConnection(getActivity())) {
                    Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
            // Runs on both success and error, so the list always matches _data.
            _adapter.notifyDataSetChanged();
            // While there is nothing to show, the empty layout offers a retry tap
            if (_data.isEmpty()) {
                _loaderProgress.setVisibility(View.GONE);
            }
            _emptyLayout.setVisibility(_data.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Reads _data directly rather than holding its own list.
     */
    private class WeatherAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return _data.size();
        }

        @Override
        public WeatherForecast getItem(int position) {
            return _data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row gets id 0. BaseAdapter reports no stable ids by default, so the list does
            // not depend on them.
            return 0;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            ViewHolder viewHolder;
            WeatherForecast forecast = _data.get(position);
            // Each row layout is inflated once, and its five views are cached in a ViewHolder
            // stored as the row's tag. Recycled rows reuse them without further lookups.
            if (row == null) {
                row = getActivity().getLayoutInflater().inflate(R.layout.list_weather, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.dateText = (TextView) row.findViewById(R.id.text_date);
                viewHolder.dayText = (TextView) row.findViewById(R.id.text_day);
                viewHolder.iconText = (TextView) row.findViewById(R.id.text_icon);
                viewHolder.highText = (TextView) row.findViewById(R.id.text_high);
                viewHolder.lowText = (TextView) row.findViewById(R.id.text_low);
                row.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) row.getTag();
            }

            viewHolder.dateText.setText(forecast.date);
            viewHolder.dayText.setText(forecast.day);
            // The typeface is created and applied on every bind, so recycled rows always carry the
            // weather font.
            Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weather.ttf");
            viewHolder.iconText.setTypeface(type);
            viewHolder.iconText.setText(WeatherCode.getWeatherIconCode(getActivity(), forecast.code));
            // For example, a high of 25 with unit C is shown as "25°C".
            viewHolder.highText.setText(forecast.highTemp.value + "°" + forecast.highTemp.unit);
            viewHolder.lowText.setText(forecast.lowTemp.value + "°" + forecast.lowTemp.unit);

            return row;
        }

        private class ViewHolder {
            TextView dateText, dayText, iconText, highText, lowText;
        }
    }


}

/*
 * Shows a list of alerts fetched for the current user. Creating the view inflates the layout,
 * finds the list, the empty-state panel and the progress bar, and starts a load straight away.
 * Each load checks connectivity first, then enqueues an asynchronous Retrofit request keyed by the
 * shared user's API key. The callback hides the spinner and either installs a new adapter over the
 * returned list or reveals the empty panel. Tapping the empty panel repeats the load, so it also
 * works as a retry control.
 */
package com.garlanor.mystorm.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.garlanor.mystorm.R;
import com.garlanor.mystorm.Shared;
import com.garlanor.mystorm.api.AlertAdapter;
import com.garlanor.mystorm.api.ApiService;
import com.garlanor.mystorm.api.RetroClient;
import com.garlanor.mystorm.api.model.Alert;
import com.garlanor.mystorm.api.model.AlertData;
import com.garlanor.mystorm.utils.InternetConnection;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlertsFragment extends Fragment {

    private ListView listView;
    private AlertAdapter adapter;
    private LinearLayout layout_empty;
    /**
     * Replaced by the response body's list on each successful load; the empty list made in
     * onCreateView only holds until then.
     */
    private ArrayList<Alert> alertList;
    private View _mainView;
    private ProgressBar _loaderProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        _mainView = inflater.inflate(R.layout.fragment_alert, container, false);
        alertList = new ArrayList<Alert>();
        initViews(_mainView);
        return _mainView;
    }

    /**
     * The progress bar must be looked up before the first loadAlerts call, because that call sets
     * its visibility.
     */
    private void initViews(View v){
        listView = (ListView) v.findViewById(R.id.list_dataa);
        layout_empty = (LinearLayout) v.findViewById(R.id.layout_empty);

        layout_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               loadAlerts();
            }
        });

        _loaderProgress = (ProgressBar) v.findViewById(R.id.progress_loader);
        loadAlerts();
    }


    /**
     * Without a connection no request is made and the empty panel is shown at once, while any
     * previously installed adapter stays in place.
     */
    private void loadAlerts() {
        if(InternetConnection.checkConnection(getActivity())) {
            _loaderProgress.setVisibility(View.VISIBLE);
            layout_empty.setVisibility(View.GONE);
            ApiService api = RetroClient.getApiService();
            Call<AlertData> call = api.getAlerts(Shared.user.apiKey);
            call.enqueue(new Callback<AlertData>() {
                @Override
                public void onResponse(Call<AlertData> call, Response<AlertData> response) {
                    _loaderProgress.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        // A new adapter is built on each success rather than the old one being
                        // updated; the cast requires the body's alert list to be an ArrayList.
                        alertList = (ArrayList<Alert>) response.body().getAlert();
                        adapter = new AlertAdapter(getActivity(), alertList);
                        listView.setAdapter(adapter);
                    } else {
                        // A non-success status gets the same empty panel as a network failure, so
                        // both can be retried by tapping it.
                        layout_empty.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<AlertData> call, Throwable t) {
                    _loaderProgress.setVisibility(View.GONE);
                    layout_empty.setVisibility(View.VISIBLE);
                }
            });
        }else{
            layout_empty.setVisibility(View.VISIBLE);
        }
    }

}

/*
 * Lists videos from the server under a search header, plays them, and downloads them into the
 * public Downloads directory with a progress dialog. The view is inflated once and kept in a
 * field, so when the fragment is shown again the same view and list data are returned without a
 * refetch. A search, the cancel button and a tap on the empty panel each show the spinner and
 * request videos through one shared callback, which replaces the data and toggles the empty panel.
 * Row download actions share _dialog and _downloadFile with the download callback, which reads
 * both when the transfer ends.
 */
package com.garlanor.mystorm.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanor.mystorm.R;
import com.garlanor.mystorm.api.ApiClient;
import com.garlanor.mystorm.api.model.Video;
import com.garlanor.mystorm.utils.LogUtil;
import com.garlanor.mystorm.utils.InternetConnection;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideosFragment extends Fragment {
    private EditText _searchEdit;
    private TextView _cancelText;
    private ProgressBar _loaderProgress;
    private LinearLayout _emptyLayout;
    private VideoAdapter _adapter;
    private View _mainView;
    private ProgressDialog _dialog;
    /**
     * Set just before a download starts, so the callback knows which file to delete if the
     * download fails.
     */
    private File _downloadFile;

    /**
     * Backs the adapter directly, so notifyDataSetChanged must follow every change for the list to
     * redraw. As a field initialised with the fragment, it outlives any recreation of the view.
     */
    private ArrayList<Video> _data = new ArrayList<Video>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        // Reuse the already inflated view, detaching it from its previous parent
        if (_mainView != null) {
            ViewGroup parent = (ViewGroup) _mainView.getParent();
            if (parent == null )parent = container;
            parent.removeView(_mainView);
            // Returning here skips the rest of the method, so the header, adapter and progress
            // dialog built on first creation are reused.
            return _mainView;
        }

        _mainView = inflater.inflate(R.layout.fragment_alerts, container, false);
        // Inflated without a parent because addHeaderView attaches it to the list in initViews.
        View header = inflater.inflate(R.layout.header_videos, null, false);
        setupHeader(header);
        initViews(_mainView, header);

        // With nothing loaded, it fetches the unfiltered list using an empty query; otherwise the
        // adapter is told to redraw the data already held.
        if (_data.isEmpty()) {
            _loaderProgress.setVisibility(View.VISIBLE);
            ApiClient.getVideos(getActivity(), "", futureCallback);
        } else {
            _adapter.notifyDataSetChanged();
        }

        // One dialog is built per fragment and reused for every download. It cannot be cancelled,
        // so the user waits until each download finishes or fails, and it shows a horizontal bar
        // with a maximum of 100.
        _dialog = new ProgressDialog(getActivity());
        _dialog.setMessage("Downloading Video. Please wait. . .");
        _dialog.setIndeterminate(false);
        _dialog.setMax(100);
        _dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _dialog.setCancelable(false);

        return _mainView;
    }

    private void initViews(View v, View header) {
        _loaderProgress = (ProgressBar) v.findViewById(R.id.progress_loader);
        _emptyLayout = (LinearLayout) v.findViewById(R.id.layout_empty);
        // Looked up through _mainView rather than v; both are the same view when called from
        // onCreateView.
        ListView itemList = (ListView) _mainView.findViewById(R.id.list_data);
        _adapter = new VideoAdapter();

        // Passing false makes the header unselectable. ListView wraps the adapter so header rows
        // are counted separately, and positions passed to getView still start at 0 for the first
        // video.
        itemList.addHeaderView(header, null, false);
        itemList.setAdapter(_adapter);


        // Retries with whatever text is in the search box, so a failed search is repeated instead
        // of the full list being loaded.
        _emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _emptyLayout.setVisibility(View.GONE);
                _loaderProgress.setVisibility(View.VISIBLE);
                ApiClient.getVideos(getActivity(), _searchEdit.getText().toString(), futureCallback);
            }
        });
    }

    private void setupHeader(View v) {
        _searchEdit = (EditText)v.findViewById(R.id.edit_search);
        _cancelText = (TextView) v.findViewById(R.id.text_cancel);
        _searchEdit.setOnEditorActionListener(doneListener);

        _cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the list at once so stale results are not shown while the unfiltered list
                // loads.
                _searchEdit.setText("");
                _data.clear();
                _adapter.notifyDataSetChanged();
                _loaderProgress.setVisibility(View.VISIBLE);
                ApiClient.getVideos(getActivity(), "", futureCallback);
                hideKeyboard(_searchEdit);
            }
        });
    }

    private FutureCallback<ArrayList<Video>> futureCallback = new FutureCallback<ArrayList<Video>>() {
        @Override
        public void onCompleted(Exception e, ArrayList<Video> result) {
            // The spinner hides on every completion. On success the list is replaced wholesale; an
            // error leaves the previous data untouched and shows a toast only when the device is
            // offline.
            _loaderProgress.setVisibility(View.GONE);

            if (e == null) {
                _data.clear();
                _data.addAll(result);
                _adapter.notifyDataSetChanged();
            } else if (!InternetConnection.checkConnection(getActivity())) {
                Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
            }

            // The empty panel follows the data, not the outcome: an error after a clear shows the
            // panel, which can then be tapped to retry, while an error with older data still
            // loaded does not.
            _emptyLayout.setVisibility(_data.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    private FutureCallback<File> fileFutureCallback = new FutureCallback<File>() {
        @Override public void onCompleted(Exception e, File result) {
            // _dialog is shown before every download is started, so it is dismissed
            // unconditionally here.
            _dialog.dismiss();
            // A failed download leaves no partial file to show as downloaded.
            if (e != null) {
                _downloadFile.delete();
            }
            // Rebinds the rows so a finished file switches its row to the downloaded icon and
            // label, which getView derives from file.exists().
            _adapter.notifyDataSetChanged();

            if ((e!= null) && !InternetConnection.checkConnection(getActivity())) {
                Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
            } else if (e != null) {
                Toast.makeText(getActivity(), "Download failed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Download complete", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private TextView.OnEditorActionListener doneListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action runs a query; returning false for other actions
            // leaves them to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                _data.clear();
                _adapter.notifyDataSetChanged();
                _loaderProgress.setVisibility(View.VISIBLE);
                ApiClient.getVideos(getActivity(), _searchEdit.getText().toString(), futureCallback);
                hideKeyboard(_searchEdit);
                return true;
            }

            return false;
        }
    };

    private void hideKeyboard(View v) {
        try {
            // Failures such as having no attached activity are logged instead of thrown.
            InputMethodManager mImMan = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mImMan.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            LogUtil.e("Error in hiding keyboard", e);
        }
    }

    private class VideoAdapter extends BaseAdapter {
        public VideoAdapter() {

        }

        /**
         * Whole rows ignore taps; only the play and download areas inside each row respond.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return _data.size();
        }

        @Override
        public Video getItem(int index) {
            return _data.get(index);
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            ViewHolder holder;
            final Video video = _data.get(position);

            // Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
            // tag only when no old row is offered, and a recycled row reuses its holder.
            if (row == null) {
                row = getActivity().getLayoutInflater().inflate(R.layout.list_videos, parent, false);
                holder = new ViewHolder();
                holder.playLayout = (RelativeLayout) row.findViewById(R.id.layout_play);
                holder.previewImage = (ImageView)row.findViewById(R.id.image_preview);
                holder.titleText = (TextView)row.findViewById(R.id.text_title);
                holder.descriptionText = (TextView)row.findViewById(R.id.text_description);
                holder.downloadLayout = (LinearLayout) row.findViewById(R.id.layout_download);
                holder.downloadImage = (ImageView)row.findViewById(R.id.image_download);
                holder.downloadText = (TextView)row.findViewById(R.id.text_download);
                row.setTag(holder);
            } else holder = (ViewHolder)row.getTag();

            // Limit the description to as many lines as fit in its laid-out height
            ViewTreeObserver vto = holder.descriptionText.getViewTreeObserver();
            // For a description laid out 90 pixels tall with a line height of 30, maxLines becomes
            // 3. The listener removes itself after the first layout pass, so it does not run on
            // every later layout.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int maxLines = holder.descriptionText.getHeight() / holder.descriptionText.getLineHeight();
                    holder.descriptionText.setMaxLines(maxLines);
                    holder.descriptionText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

            holder.titleText.setText(video.title);
            holder.descriptionText.setText(video.description);
            Ion.with(holder.previewImage).load(video.thumbnails.small);

            // The target path is the Downloads directory joined with the file name the server
            // gives for the video.
            final File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            final File file = new File(downloadDir +"/" + video.file);
            // True only when the resolved file lies strictly under the Downloads directory. A name
            // whose resolved path leaves it, for example through parent-directory segments, is
            // neither downloaded nor played from local storage.
            final boolean inDownloads = isInDirectory(downloadDir, file);

            holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Downloads only when the path is inside Downloads and the file is not there
                    // yet; otherwise the tap does nothing.
                    if (inDownloads && !file.exists()) {
                        _dialog.setProgress(0);
                        _dialog.show();
                        _downloadFile = file;

                        // Ion writes the response into the file while driving _dialog's progress,
                        // then reports to fileFutureCallback.
                        Ion.with(getActivity()).load(video.url).progressDialog(_dialog).write(file).setCallback(fileFutureCallback);
                    }
                }
            });

            // The downloaded state is read from the file system when the row is bound, so it
            // changes on screen only after notifyDataSetChanged rebinds the row.
            holder.downloadImage.setImageResource(file.exists() ? R.mipmap.icon_downloaded : R.mipmap.icon_download);
            holder.downloadText.setText(file.exists() ? "Downloaded" : "Download");

            holder.playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A local copy is opened by its file URI with no MIME type; otherwise the
                    // remote URL is passed as video/mp4 to whichever app handles it.
                    if (inDownloads && file.exists()) {
                        Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
                        myIntent.setData(Uri.fromFile(file));
                        startActivity(myIntent);
                    } else {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(video.url), "video/mp4");
                        startActivity(intent);
                    }
                }
            });

            return row;
        }

        /**
         * Canonical paths resolve dot segments and symbolic links before the comparison. For base
         * /storage/Download and file /storage/Download/../x.mp4, the file resolves to
         * /storage/x.mp4, which lacks the "/storage/Download/" prefix. Adding the separator also
         * excludes sibling names that merely share the prefix, and the base itself. An IOException
         * counts as outside.
         */
        private boolean isInDirectory(File base, File file) {
            try {
                String basePath = base.getCanonicalPath();
                String path = file.getCanonicalPath();
                return path.startsWith(basePath + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        private class ViewHolder {
            RelativeLayout playLayout;
            ImageView previewImage;
            TextView titleText;
            TextView descriptionText;
            LinearLayout downloadLayout;
            ImageView downloadImage;
            TextView downloadText;
        }
    }
}

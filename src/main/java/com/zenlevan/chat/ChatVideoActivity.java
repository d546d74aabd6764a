/*
 * Shows a grid of folders on external storage that hold video files, found by a background scan
 * that runs again each time the screen resumes. Tapping a folder opens ChatVideoListActivity for
 * that folder. When that screen returns result code 0, its "data" extra is passed back as this
 * screen's result and this screen closes. A broadcast registered in onCreate and unregistered in
 * onDestroy lets other screens close it, and back, the title button and the back key all finish
 * with RESULT_OK.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.tools.Album;
import com.zenlevan.tools.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter holds the last scan's albums; clicks read Album objects from it by position.
 */
public class ChatVideoActivity extends Activity {

    private BaseAdapter adapter = null;

    private GridView gridView = null;

    private TextView backTV;
    private TextView titleTV;

    private TextView textView;

    static final String[] PICTURE_EXT_SET = {};

    /**
     * Registered in onCreate for the close action and removed in onDestroy; on receipt it finishes
     * like the back button.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            back();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the custom title layout set just after cannot be
        // applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.chat_video_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_custom_left);

        backTV = (TextView) this.findViewById(R.id.title_back_tv);
        titleTV = (TextView) this.findViewById(R.id.title_tv);
        titleTV.setText(R.string.video);
        backTV.setText(R.string.get_back);

        textView = (TextView) findViewById(R.id.chat_video_count_tv);

        gridView = (GridView) findViewById(R.id.chat_video_gridview);
        registerForContextMenu(gridView);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // adapter is set only after a scan that found video, which is also the only time
                // the grid is visible to click.
                Album album = (Album) adapter.getItem(position);
                Intent intent = new Intent(ChatVideoActivity.this,
                        ChatVideoListActivity.class);
                intent.putExtra("albumDirectory",
                        album.directory.getAbsolutePath());
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(intent, 0);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rem365.closeActivity");
        registerReceiver(closeReceiver, filter);
    }

    public void back(View v) {
        back();
    }

    private void back() {
        Intent intent = new Intent();
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back() calls finish before super also handles the key, so the RESULT_OK set there is
        // what the caller receives.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            String value = data.getStringExtra("data");
            Intent intent = new Intent();
            // Result code 0 equals RESULT_CANCELED, so the child must return exactly 0 for its
            // selection to be forwarded; any other code leaves this screen open.
            if (resultCode == 0) {
                intent.putExtra("data", value);
                setResult(0, intent);
                this.finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescans on every resume, including the return from the folder screen, so new files show
        // up.
        new ListAlbumTask().execute();
    }

    private class ListAlbumTask extends AsyncTask<String, Void, List<Album>> {

        ProgressDialog progressDialog = null;
        /**
         * Set during the scan on the worker thread and read in onPostExecute once it finishes.
         */
        boolean hasVideo = false;

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = ProgressDialog.show(ChatVideoActivity.this,
                        "", getString(R.string.load_data_inprocess), true);
            } catch (Exception e) {
                Log.e("progressDialog error:", "progressDialog error--->", e);
            }
        }

        @Override
        protected List<Album> doInBackground(String... params) {
            List<Album> albums = listAlbums(Environment
                    .getExternalStorageDirectory());
            return albums;
        }

        /**
         * Depth-first walk. A folder's own videos make one Album, added after its subfolders'
         * albums. For example, Movies holding a.mp4 and sub/b.mkv yields [sub, Movies]. An
         * unreadable folder, where listFiles gives null, yields an empty list.
         */
        private List<Album> listAlbums(File directory) {
            List<Album> albums = new ArrayList<Album>();
            File[] files = directory.listFiles();
            if (files != null) {
                List<File> vodies = new ArrayList<File>();
                for (File file : files) {
                    if (file.isHidden()) {
                        continue;
                    }
                    // Empty files are skipped, and the extension test is case-insensitive, so
                    // "CLIP.MP4" counts.
                    if (file.isFile() && file.length() > 0) {
                        String extName = StringUtils.substringAfterLast(
                                file.getName(), ".");

                        if ("avi".equalsIgnoreCase(extName)
                                || "wmv".equalsIgnoreCase(extName)
                                || "mpeg".equalsIgnoreCase(extName)
                                || "mp4".equalsIgnoreCase(extName)
                                || "mov".equalsIgnoreCase(extName)
                                || "mkv".equalsIgnoreCase(extName)
                                || "flv".equalsIgnoreCase(extName)
                                || "f4v".equalsIgnoreCase(extName)
                                || "m4v".equalsIgnoreCase(extName)
                                || "rmvb".equalsIgnoreCase(extName)
                                || "rm".equalsIgnoreCase(extName)
                                || "3gp".equalsIgnoreCase(extName)
                                || "ts".equalsIgnoreCase(extName)
                                || "mts".equalsIgnoreCase(extName)
                                || "vob".equalsIgnoreCase(extName)) {
                            vodies.add(file);
                            hasVideo = true;
                        }
                    } else if (file.isDirectory()) {
                        // Recursion also handles nested hidden folders, since hidden entries are
                        // skipped before any directory test.
                        List<Album> subalbums = this.listAlbums(file);
                        albums.addAll(subalbums);
                    }
                }
                if (vodies.size() > 0) {
                    Album album = new Album(directory, vodies);
                    albums.add(album);
                }
                return albums;
            } else {
                return albums;
            }
        }


        @Override
        protected void onPostExecute(List<Album> albums) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The grid is shown only if at least one video was found; otherwise the empty-state
            // text takes its place.
            if (albums != null && albums.size() >= 0 && hasVideo) {
                adapter = new ChatVideoAdapter(ChatVideoActivity.this, albums);
                gridView.setAdapter(adapter);
                gridView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
            } else {
                gridView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
        }

    }

}

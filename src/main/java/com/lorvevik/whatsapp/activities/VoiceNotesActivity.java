/*
 * Lists WhatsApp voice notes (.opus files) from external storage and plays the one the user taps.
 * onCreate checks that the folder exists, then wires the shared OpusPlayer, the views and a
 * broadcast receiver. onStart runs VoiceNotesLoader in the background; its result fills the
 * adapter and stops the refresh spinner, and swipe-to-refresh reruns it once the previous run has
 * finished. The play/pause and stop buttons drive the player. The receiver, registered only
 * between onResume and onPause, turns the player's broadcast events into play/pause icon and seek
 * bar updates. selectedFile links the list tap to the buttons.
 */
package com.lorvevik.whatsapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevik.whatsapp.R;
import com.lorvevik.whatsapp.adapters.VoiceNotesAdapter;
import com.lorvevik.whatsapp.utils.WhatsAppFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import timber.log.Timber;

import top.oply.opuslib.OpusEvent;
import top.oply.opuslib.OpusPlayer;

public class VoiceNotesActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView voiceNotesList;
    private VoiceNotesAdapter adapter;

    private TextView titleView;
    private SeekBar seekBar;
    private RelativeLayout mediaContainer;
    private ImageButton playPauseButton;
    private ImageButton stopButton;

    private OpusPlayer player;
    /**
     * Null until a list item with a file is tapped; while it is null, play/pause shows a toast
     * instead of playing.
     */
    private File selectedFile;
    private BroadcastReceiver soundReceiver;
    /**
     * The most recent loader; onRefresh checks its status and onStop cancels it.
     */
    private VoiceNotesLoader loadTask;

    /**
     * Starts the adapter with no data; VoiceNotesLoader.onPostExecute fills it later through
     * updateData. Must run after initViews because it uses voiceNotesList.
     */
    private void initAdapter() {
        adapter = new VoiceNotesAdapter(this, null);
        voiceNotesList.setAdapter(adapter);
        voiceNotesList.setEmptyView(findViewById(R.id.emptyList));
    }

    private void initViews() {
        voiceNotesList = findViewById(R.id.lvVoiceNotes);
        titleView = findViewById(R.id.tvTitle);
        mediaContainer = findViewById(R.id.mediaContainer);
        seekBar = findViewById(R.id.skbProgress);
        playPauseButton = findViewById(R.id.ibPlayPause);
        stopButton = findViewById(R.id.ibStop);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle starts or pauses the selected file's path depending on the player's
                // current state.
                if (selectedFile != null)
                    player.toggle(selectedFile.getPath());
                else
                    Toast.makeText(VoiceNotesActivity.this, getString(R.string.select_a_file),
                            Toast.LENGTH_SHORT).show();
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.stop();
            }
        });

        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume touches so the user cannot seek.
                return true;
            }
        });

        // Tints the progress track and the thumb white.
        seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.WHITE,
                PorterDuff.Mode.SRC_IN));
        seekBar.getThumb().setColorFilter(new PorterDuffColorFilter(Color.WHITE,
                PorterDuff.Mode.SRC_IN));

        voiceNotesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The old playback is stopped before the title switches, so audio from the
                // previous file never plays under the new name; progress restarts at 0.
                selectedFile = (File) adapter.getItem(position);

                if (selectedFile != null) {
                    player.stop();
                    seekBar.setProgress(0);
                    titleView.setText(selectedFile.getName());
                    stopButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Listens only for the action the player's events are broadcast with. It is paired with
     * unRegisterSoundReceiver in onPause, so UI updates arrive only while the activity is in the
     * foreground.
     */
    public void registerSoundReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("top.oply.oplayer.action.ui_receiver");

        registerReceiver(soundReceiver, intentFilter);
    }

    public void unRegisterSoundReceiver() {
        unregisterReceiver(soundReceiver);
    }

    @Override
    public void onRefresh() {
        // Starts a new load only when the previous task has finished. A pull during a running load
        // starts no second task, and the spinner stays with the running one.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new VoiceNotesLoader(adapter, mediaContainer, mSwipeRefreshLayout, true);
            loadTask.execute();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the folder the activity finishes here, before the player, views or receiver are
        // set up.
        if (!WhatsAppFileUtils.isWhatsAppVoiceNotesFolderAvailable()) {
            Toast.makeText(this, R.string.whatsapp_voice_folder_not_available, Toast
                    .LENGTH_SHORT).show();
            finish();

        } else {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // The player comes from getInstance and is given an event sender built on this
            // activity before the layout is inflated.
            player = OpusPlayer.getInstance();
            OpusEvent eventSender = new OpusEvent(this);
            player.setEventSender(eventSender);
            setContentView(R.layout.activity__voice__notes);

            initViews();
            initAdapter();

            soundReceiver = new BroadcastReceiver() {
                // Marks that a progress report arrived one unit before the end, so the next report
                // can snap the seek bar to full; event 1002 resets it.
                int progressEndCount = 0;

                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    // A missing EVENT_TYPE yields 0, which matches no case and is ignored.
                    int command = bundle.getInt("EVENT_TYPE", 0);
                    switch (command) {

                        // Shows the pause icon and clears the end-of-track marker.
                        case 1002:
                            progressEndCount = 0;
                            VectorDrawableCompat pauseDrawableCompat =
                                    VectorDrawableCompat.create(getResources(), R.drawable
                                            .ic_pause_white, null);
                            playPauseButton.setImageDrawable(pauseDrawableCompat);
                            break;

                        case 1001:
                            // Posting with zero delay runs the icon change and full seek bar after
                            // the current message on this thread's queue, not inline.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    VectorDrawableCompat playDrawableCompat = VectorDrawableCompat
                                            .create(getResources(), R.drawable
                                                    .ic_play_arrow_white, null);
                                    playPauseButton.setImageDrawable(playDrawableCompat);
                                    seekBar.setProgress(seekBar.getMax());
                                }
                            }, 0);
                            break;

                        // Same deferred switch to the play icon, but the seek bar position is
                        // kept.
                        case 1004:
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    VectorDrawableCompat playDrawableCompat = VectorDrawableCompat
                                            .create(getResources(), R.drawable
                                                    .ic_play_arrow_white, null);
                                    playPauseButton.setImageDrawable(playDrawableCompat);
                                }
                            }, 0);
                            break;

                        case 1011:
                            long playProgress = bundle.getLong("PLAY_PROGRESS_POSITION");
                            long duration = bundle.getLong("PLAY_DURATION");

                            Timber.d("Audio duration : %d", duration);
                            Timber.d("Audio position : %d", playProgress);
                            // Duration and position arrive as longs and are narrowed to int for
                            // the SeekBar.
                            seekBar.setMax((int) duration);
                            seekBar.setProgress((int) playProgress);

                            // Example: with duration 5000, a report at 4999 sets the marker to 1;
                            // the next report of any position resets it and sets progress to 5000.
                            if ((playProgress == duration - 1) && progressEndCount == 0) {
                                ++progressEndCount;
                            } else if (progressEndCount == 1) {
                                progressEndCount = 0;
                                seekBar.setProgress((int) duration);
                            }
                            break;
                    }
                }
            };
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, so returning to the activity picks up new files; onStop cancels
        // it again.
        loadTask = new VoiceNotesLoader(adapter, mediaContainer, mSwipeRefreshLayout, true);
        loadTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSoundReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerSoundReceiver in onResume.
        unRegisterSoundReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After cancel, loadFiles drops its result at its next isCancelled check. Playback is
        // stopped too, so audio does not continue after the activity is hidden.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (player.isWorking()) {
            player.stop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts like back, and the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A static nested class, so the task keeps no implicit activity reference; it holds only the
     * adapter, container view and refresh layout passed in.
     */
    static class VoiceNotesLoader extends AsyncTask<Void, Void, ArrayList<File>> {
        private VoiceNotesAdapter adapter;
        private View emptyView;
        private boolean fromRefresh;
        private SwipeRefreshLayout refreshLayout;

        public VoiceNotesLoader(VoiceNotesAdapter adapter, View emptyView,
                                SwipeRefreshLayout refreshLayout, boolean fromRefresh) {
            this.adapter = adapter;
            this.fromRefresh = fromRefresh;
            this.emptyView = emptyView;
            this.refreshLayout = refreshLayout;
        }

        /**
         * Collects the files inside each subfolder of the voice notes folder; files lying directly
         * in the folder are not included. Returns an empty list when the folder does not exist and
         * null when cancelled.
         */
        public ArrayList<File> loadFiles() {
            File voiceNotesFolder = new File(Environment.getExternalStorageDirectory(),
                    "WhatsApp/Media/WhatsApp Voice Notes/");

            ArrayList<File> soundFiles = new ArrayList<>();

            if (voiceNotesFolder.exists()) {
                for (File file : voiceNotesFolder.listFiles()) {
                    if (file.isDirectory()) {
                        soundFiles.addAll(Arrays.asList(file.listFiles()));
                    }
                }
                // Checked after the directory walk, so a cancelled task skips filtering and
                // sorting.
                if (isCancelled()) {
                    soundFiles = null;
                } else {

                    Iterator<File> iterator = soundFiles.iterator();
                    while (iterator.hasNext()) {
                        File f = iterator.next();
                        // Keeps only visible .opus files; for example, ".nomedia" and
                        // "note.opus.tmp" are removed.
                        if (f.getName().startsWith(".") || !f.getName().endsWith(".opus")) {
                            iterator.remove();
                        }
                    }
                    // check again to avoid unneeded sorting
                    if (isCancelled()) {
                        soundFiles = null;
                    } else {
                        Collections.sort(soundFiles, new Comparator<File>() {
                            @Override
                            public int compare(File o1, File o2) {
                                return compareByLastModified(o1, o2);
                            }

                            // Newest first. Only the sign of the long difference is used, so no
                            // int overflow occurs. For example, f1 at 1000 and f2 at 2000 gives 1,
                            // so f1 sorts after f2.
                            public int compareByLastModified(File f1, File f2) {
                                return f2.lastModified() - f1.lastModified() > 0 ? 1 : f2
                                        .lastModified() - f1.lastModified() < 0 ? -1 : 0;
                            }
                        });
                    }
                }
            }
            return soundFiles;
        }

        @Override
        protected ArrayList<File> doInBackground(Void... params) {
            return loadFiles();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown before the background work begins.
            refreshLayout.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(ArrayList<File> audioFiles) {
            Timber.d("onPostExecute - voiceNotesTask");
            // A null result leaves the adapter's current data unchanged.
            if (audioFiles != null) {
                adapter.updateData(audioFiles);
                // The view passed as emptyView is the media container: it is hidden when no files
                // are found and shown otherwise. The list's own empty view is set in initAdapter.
                emptyView.setVisibility(audioFiles.size() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
            // The spinner is cleared even when the result is null.
            refreshLayout.setRefreshing(false);
        }
    }
}

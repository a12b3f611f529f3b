/*
 * Plays one sound at a time on a background thread, from a raw resource or from an MP3 file named
 * by the caller. A file sound is read from the app's files directory when present; otherwise it is
 * downloaded with OkHttp, cached there under the same name, and played once the download finishes.
 * Each new player is created and stored in the mediaPlayer field under the static lock, and stop()
 * releases that field under the same lock; each play call runs stop() first. One instance is
 * shared through getInstance.
 */
package com.obnonia.primeschool.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 背景声音播放工具类，为了避免播放声音发生阻塞，每次播放都开新的线程
 */

public class MusicUtils {
    private static MusicUtils mInstance = null;
    /**
     * Static monitor around creating and releasing mediaPlayer across the calling thread, the play
     * threads and the download callback. The synchronized methods lock the instance instead, which
     * does not cover work done on those threads.
     */
    private static final transient Object lock = new Object() ;
    /**
     * Most recently created player; stop() acts only on this one.
     */
    private MediaPlayer mediaPlayer;

    public static synchronized MusicUtils getInstance(){
        if(mInstance == null){
            mInstance = new MusicUtils();
        }
        return mInstance;
    }

    /**
     * Stops the current sound and returns at once; opening the resource, preparing and starting
     * happen on a new thread, so a blocking prepare() holds only that thread.
     */
    public synchronized void play(final Context context, final int resid){
        stop();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(resid);
                if(assetFileDescriptor==null) return;
                try {
                    synchronized (lock){
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setVolume(1, 1);
                        MusicUtils.this.mediaPlayer = mediaPlayer;
                        mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                        // The player needs the descriptor only while setDataSource runs, so it is
                        // closed before prepare.
                        assetFileDescriptor.close();
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The thread and the download callback keep only the application context, not the one passed
     * in.
     */
    public synchronized void play(final Context context, final String filename){
        Log.e("Music","filename = "+filename);
        stop();

        final Context appContext = context.getApplicationContext();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache path is the files directory plus the name exactly as given, so later
                // calls with the same name find the file once a download has completed.
                final String saveFileName = appContext.getFilesDir().getAbsolutePath() + File.separator + filename;
                if (new File(saveFileName).exists()) {
                    Uri data = Uri.parse(saveFileName);
                    try {
                        synchronized (lock){
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setVolume(1, 1);
                            MusicUtils.this.mediaPlayer = mediaPlayer;
                            mediaPlayer.setDataSource(appContext, data);
                            // Playback starts from onPrepared, and the player releases itself when
                            // the sound finishes.
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            mediaPlayer.prepare();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    String url = "https://audio.example/mp3/"+filename;
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = new Request.Builder().get().url(url).build();
                    Call call = okHttpClient.newCall(request);
                    // The request runs asynchronously and its callback runs on an OkHttp thread. A
                    // failed request plays nothing, and only a 200 response is saved and played.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if(response != null && response.code() == 200){
                                InputStream inputStream = response.body().byteStream();
                                // The body is copied in 2 KB chunks to a temporary file that takes
                                // the cache name only when complete, so a broken download leaves
                                // no cached file and the next call downloads again.
                                File partFile = new File(saveFileName + ".part");
                                FileOutputStream fileOutputStream = new FileOutputStream(partFile);
                                byte[] buff = new byte[2 * 1024];
                                int len;
                                try {
                                    while ((len = inputStream.read(buff)) != -1) {
                                        fileOutputStream.write(buff, 0, len);
                                    }
                                    fileOutputStream.flush();
                                } finally {
                                    fileOutputStream.close();
                                    inputStream.close();
                                }
                                // Renaming gives the finished file the name the cache check above
                                // looks for.
                                partFile.renameTo(new File(saveFileName));
                                try {
                                    Uri data = Uri.parse(saveFileName);
                                    // A sound played while this downloaded is stopped first.
                                    stop();
                                    synchronized (lock){
                                        MediaPlayer mediaPlayer = new MediaPlayer();
                                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                        mediaPlayer.setVolume(1, 1);
                                        MusicUtils.this.mediaPlayer = mediaPlayer;
                                        mediaPlayer.setDataSource(appContext, data);
                                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                mp.start();
                                            }
                                        });
                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                mp.release();
                                            }
                                        });
                                        mediaPlayer.prepare();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Stops the stored player if it is playing or looping, then releases it; any exception is
     * printed and ignored. The field still holds the player after release.
     */
    public synchronized void stop() {
        try{
            synchronized(lock){
                if (mediaPlayer == null) return ;

                if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
        }catch (Exception  e){
            e.printStackTrace();
        }
    }

    /**
     * Turns a sentence name into its MP3 file name and plays it through the cache-or-download
     * path.
     */
    public void playSentenceAudio(Context context, String name){
        String fileName = getSentenceAudioName(name);
        Log.e("playSentenceAudio", "fileName = "+fileName);
        play(context,fileName);
    }

    /**
     * Builds "audio_", then CharUtil.getUNICODEBytes of the first character, then a suffix picked
     * by the last character: a trailing 1 gives _sentence_1.mp3, a trailing 2 gives
     * _sentence_2.mp3, and anything else gives _sentence.mp3. An empty name throws at charAt(0).
     */
    public static String getSentenceAudioName(String name){
        StringBuilder builder = new StringBuilder("audio_");
        builder.append(CharUtil.getUNICODEBytes(name.charAt(0)));
        if (name.endsWith("1")) {
            builder.append("_sentence_1.mp3");
        } else if (name.endsWith("2")) {
            builder.append("_sentence_2.mp3");
        } else {
            builder.append("_sentence.mp3");
        }
        return builder.toString();
    }
}

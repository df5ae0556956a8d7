/*
 * Loads a fixed list of 22 raw sound clips into one shared SoundPool and plays them by position.
 * The constructor starts a background thread that loads the clips in order, 100 ms apart, and
 * writes each returned sample id into sampleIds. Meanwhile the load-complete listener records each
 * sample's status in loadStatus, and playSound checks both before playing.
 */
package com.seltavio.situps;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer {
    private static SoundPlayer instance;
    /**
     * Slots follow the order of the resource list in the constructor; a slot stays 0 until its
     * load call returns.
     */
    public int[] sampleIds = new int[22];
    /**
     * Maps a SoundPool sample id to its load status, where status 0 means success.
     */
    private HashMap<Integer, Integer> loadStatus = new HashMap<>();
    private Context context;

    public SoundPool soundPool;

    private SoundPlayer(final Context context) {
        this.context = context;

        // Up to 15 streams can play at once.
        soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] soundIds = new int[]{R.raw.ten, R.raw.s1, R.raw.s2,
                        R.raw.s3, R.raw.s4, R.raw.s5, R.raw.s6, R.raw.s7,
                        R.raw.s8, R.raw.s9, R.raw.s10, R.raw.beautiful,
                        R.raw.well, R.raw.great, R.raw.whistle,
                        R.raw.d, R.raw.re, R.raw.mi, R.raw.fa, R.raw.so,
                        R.raw.la, R.raw.si};
                try {
                    for (int i = 0; i < soundIds.length; i++) {
                        sampleIds[i] = soundPool.load(context, soundIds[i], 0);
                        Thread.sleep(100);
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }).start();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loadStatus.put(sampleId, status);
            }
        });
    }

    /**
     * Only the Context from the first call is kept; later arguments are ignored once the instance
     * exists.
     */
    public static SoundPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null){
                    instance = new SoundPlayer(context);
                }
            }
        }
        return instance;
    }

    public void playSound(int soundIndex, float speed){
        // soundIndex is an index into sampleIds, not a SoundPool id. It is skipped while unloaded
        // or when loading failed.
        if(sampleIds[soundIndex] == 0
                || !loadStatus.containsKey(sampleIds[soundIndex])
                || loadStatus.get(sampleIds[soundIndex]) != 0){
            return;
        }
        soundPool.play(sampleIds[soundIndex], 1f, 1f, 0, 0, speed);
    }
}

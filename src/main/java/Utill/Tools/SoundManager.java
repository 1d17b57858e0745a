/*
 * Plays three kinds of audio for one activity: a looping background track in one MediaPlayer, a
 * single non-looping long effect in a second MediaPlayer, and short effects through the inner
 * SoundPoolManager, which holds five SoundPool instances. Each path is opened as an asset
 * descriptor or passed directly as a data source, as decided by FileManager.IsAssets. Short
 * effects play from the load-complete callback, so loading a sample is what plays it. A
 * background-music on/off flag is kept in the "sound" shared preferences. After release() the pool
 * manager is null, so effect calls then need a new SoundManager.
 */
package Utill.Tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SoundManager {
    /**
     * Supplies assets and shared preferences; set by the one-argument constructor or by
     * setActivity.
     */
    private Activity mActivity;
    private MediaPlayer bgmPlayer = null;
    private SoundPoolManager soundpoolManager = null;
    private MediaPlayer longEffectSound = null;

    /**
     * Leaves both the activity and the pool manager null; setActivity supplies only the activity,
     * so playEffect and effectStop need the one-argument constructor.
     */
    public SoundManager() {

    }
    public SoundManager(Activity mActivity){
        this.mActivity = mActivity;
        // Each pool allows up to 100 simultaneous streams on the music stream, with quality 0.
        soundpoolManager = new SoundPoolManager(mActivity, 100, AudioManager.STREAM_MUSIC, 0);
    }

    public void setActivity(Activity mActivity){
        this.mActivity = mActivity;
    }

    /**
     * The url is used only when no player exists yet; a new player starts itself once prepared.
     * Later calls only restart a paused player and never switch tracks.
     */
    public void playBGM(String url) {
        if (bgmPlayer == null) {
            createBGMPlayer(url);
        } else if (!bgmPlayer.isPlaying()) {
            bgmPlayer.start();
        }
    }

    /**
     * Any previous long effect is released first, so at most one plays at a time. The player is
     * prepared before it returns, so playback begins here.
     */
    public void LongSoundPlay(String url){
        if(longEffectSound == null){
            setLongEffectSound(url);
        }else{
            releseLongEffect();
            setLongEffectSound(url);
        }
        if (!longEffectSound.isPlaying()) {
            longEffectSound.start();
        }


    }
    public void resumeBGM() {
        if (bgmPlayer == null) {
            return;
        }
        if (!bgmPlayer.isPlaying()) {
            bgmPlayer.start();
        }
    }

    /**
     * The long effect is released here too, but only when a background player exists, because the
     * early return comes first.
     */
    public void pauseBGM() {
        if (bgmPlayer == null) {
            return;
        }
        if (bgmPlayer.isPlaying()) {
            bgmPlayer.pause();
        }

        if(longEffectSound != null){
            releseLongEffect();
        }
    }

    /**
     * 배경음 설정 저장
     */
    public void setBGMOn(boolean yes){
        // Written to the "sound" file under key "BGPLAY"; getBGMOn reads the same key. commit
        // writes synchronously, and clear afterwards only touches the editor's pending edits.
        SharedPreferences preferences = mActivity.getSharedPreferences("sound", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("BGPLAY", yes);
        editor.commit();
        editor.clear();
    }

    /**
     * The stopped player stays in the field; only releseBGM or release drops it so that playBGM
     * builds a new one.
     */
    public void stopBGM() {
        if (bgmPlayer == null) {
            return;
        }
        if (bgmPlayer.isPlaying()) {
            bgmPlayer.stop();
        }

    }

    public boolean getBGMOn(){
        SharedPreferences preferences = mActivity.getSharedPreferences("sound", Context.MODE_PRIVATE);
        // Returns true when the flag has never been saved.
        return preferences.getBoolean("BGPLAY", true);
    }

    public boolean isBgmPlay(){
        if (bgmPlayer == null) {
            return false;
        }
        return bgmPlayer.isPlaying();
    }

    public void effectStop(String url){
        soundpoolManager.stopEffect(url);
    }

    private void createBGMPlayer(String url){
        // The WeakReference is dereferenced at once, so the field itself holds the player
        // strongly.
        bgmPlayer = new WeakReference<MediaPlayer>(new MediaPlayer()).get();
        bgmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            if(FileManager.IsAssets(url)) {
                AssetFileDescriptor assetFileDescriptor = mActivity.getAssets().openFd(url);
                // The offset and length pick the asset's bytes out of the opened descriptor.
                bgmPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            }else {
                bgmPlayer.setDataSource(url);
            }
            // Preparation is asynchronous; start happens in the callback. On IOException the
            // player is released, and the next playBGM tries again.
            bgmPlayer.setLooping(true);
            bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
            bgmPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            releseBGM();
        }
    }

    private void setLongEffectSound(String url){
        // A new player is built on every call; LongSoundPlay releases the previous one before this
        // runs.
        longEffectSound = new WeakReference<MediaPlayer>(new MediaPlayer()).get();
        longEffectSound.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            if (FileManager.IsAssets(url)) {
                AssetFileDescriptor assetFileDescriptor = mActivity.getAssets().openFd(url);
                longEffectSound.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            } else {
                longEffectSound.setDataSource(url);
            }
            longEffectSound.setLooping(false);
            longEffectSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });

            // Blocks until the player is ready, unlike the asynchronous preparation of the
            // background player.
            longEffectSound.prepare();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void releseBGM(){
        if(bgmPlayer != null) {
            bgmPlayer.release();
            bgmPlayer = null;
        }
    }

    public void releseLongEffect(){
        if(longEffectSound != null){
            longEffectSound.release();
            longEffectSound = null;
        }
    }

    /**
     * Builds the background player from the fixed asset path "sound/bgm.mp3" instead of a
     * caller-supplied path.
     */
    private void createBGMPlayer(){
        bgmPlayer = new WeakReference<MediaPlayer>(new MediaPlayer()).get();
        bgmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            AssetFileDescriptor assetFileDescriptor = mActivity.getAssets().openFd("sound/bgm.mp3");
            bgmPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            bgmPlayer.setLooping(true);
            bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
            bgmPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases both players, then the pool manager; the fields are nulled so later null checks see
     * them as gone.
     */
    public void release(){
        if(bgmPlayer != null) {
            bgmPlayer.release();
            bgmPlayer = null;
        }

        if(longEffectSound != null){
            longEffectSound.release();
            longEffectSound = null;
        }


        if(soundpoolManager != null) {
            soundpoolManager.release();
            soundpoolManager = null;
        }
    }

    /**
     * The sample starts playing when its load completes, not on this call.
     */
    public void playEffect(String url){
        soundpoolManager.EffectPlaySound(url);
    }

    /**
     * Keeps the short-effect pools: mSoundPoolMap and mKeyMap share their keys (path to pool, path
     * to sample id), EffectSoundList holds load order with the oldest first, and
     * mUnloadSoundPoolList holds free pools. A pool is either in the free list or mapped to
     * exactly one path.
     */
    private class SoundPoolManager implements SoundPool.OnLoadCompleteListener {
        //프로세서에서 오디오 패킷을 준비하는 동안 메모리를 저장할 수 있는 최대 스트림 수입니다 (다른 재생 중지가 재생될 수있는 최대 갯수)
        int MAXSTREAMS;
        //스트림 유형을 지정합니다. 일반적으로 STREAM_MUSIC
        int STREAMTYPE;
        //값은 0으로 설정합니다. 현재 효과는 없습니다.
        int SRCQUALITY;
        private Context mContext;
        private HashMap<String, SoundPool> mSoundPoolMap = null;
        private ArrayList<SoundPool> mUnloadSoundPoolList = null;
        private HashMap<String, Integer> mKeyMap = null;
        private ArrayList<String> EffectSoundList;
        private int currentSound;
        private List<Integer> soundId = new ArrayList<Integer>();

        public SoundPoolManager(Context mContext, int nMaxStream, int nStreamtype, int nSrcQuality) {
            this.mContext = mContext;
            this.MAXSTREAMS = nMaxStream;
            this.STREAMTYPE = nStreamtype;
            this.SRCQUALITY = nSrcQuality;

            mSoundPoolMap = new WeakReference<HashMap<String, SoundPool>>(
                    new HashMap<String, SoundPool>()).get();
            mUnloadSoundPoolList = new ArrayList<SoundPool>();
            mKeyMap = new WeakReference<HashMap<String, Integer>>(
                    new HashMap<String, Integer>()).get();

            EffectSoundList = new ArrayList<String>();
            // Fills the free list with the five pools that all later effects share.
            listCreateSoundPool();
        }

        private void listCreateSoundPool(){
            // Five pools match the eviction rule in EffectPlaySound, which frees one once five
            // paths are mapped.
            for (int i = 0; i < 5; i++) {

                SoundPool tempPool;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    // Only the stream limit is set on this path; the older constructor below
                    // passes STREAM_MUSIC directly rather than STREAMTYPE.
                    tempPool = new SoundPool.Builder()
                            .setMaxStreams(MAXSTREAMS)     //동시에 스트림 할 수있는 스트림 수입니다. 즉 최대 수 재생
                            .build();

                    // 재생 가능 상태 콜백
                    tempPool.setOnLoadCompleteListener(this);

                }else{
                    tempPool = new SoundPool(MAXSTREAMS, AudioManager.STREAM_MUSIC, SRCQUALITY);
                    // 재생 가능 상태 콜백
                    tempPool.setOnLoadCompleteListener(this);
                }

                mUnloadSoundPoolList.add(tempPool);
            }

        }
        /**
         * A mapped path is replayed by reloading it. Otherwise the oldest mapping is evicted once
         * five are held, and the last free pool loads the file. Example: with a, b, c, d, e
         * mapped, playing f unloads a, returns a's pool to the free list, takes it for f, and
         * leaves the order b, c, d, e, f.
         */
        public void EffectPlaySound(final String mFileName) {
            //맵에 해당 사운드풀이 있는가 재생용 리소스
            if(mSoundPoolMap.get(mFileName) != null){
                playSound(mFileName);
                return;
            }

            SoundPool sPool;
            try {
                //재생한 사운드가 5개 이상인 경우 가장 먼저 로드된 사운드를 해제.
                if(mKeyMap.size() > 4){
                    String key = EffectSoundList.get(0);
                    int resKey = mKeyMap.get(key);
                    sPool = mSoundPoolMap.get(key);
                    sPool.unload(resKey);

                    mUnloadSoundPoolList.add(sPool);
                    mSoundPoolMap.remove(key);
                    mKeyMap.remove(key);
                    EffectSoundList.remove(0);
                }

                // 오디오 사용가능목록이 없는경우 종료.
                if(mUnloadSoundPoolList.size() == 0)
                    return;

                //오디오 리소스의 사용얅부 기록용 마지막 리소스 빼오기용 인덱서
                int pidx =  mUnloadSoundPoolList.size() - 1;

                //오디오 리소스 빼오기
                sPool = mUnloadSoundPoolList.get(pidx);

                int soundID;

                if(FileManager.IsAssets(mFileName)) {
                    AssetFileDescriptor assetFileDescriptor = mContext.getAssets().openFd(mFileName);
                    soundID = sPool.load(assetFileDescriptor, 1);
                    assetFileDescriptor.close();
                }else {
                    soundID = sPool.load(mFileName, 1);
                }
                // Bookkeeping runs only after load returns, so an exception from openFd or load
                // leaves the pool in the free list.
                mSoundPoolMap.put(mFileName, sPool);
                mKeyMap.put(mFileName, soundID);
                EffectSoundList.add(mFileName);
                mUnloadSoundPoolList.remove(pidx);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Checks mKeyMap, whose keys are the paths currently loaded in a pool.
         */
        public boolean contain(String str){
            return mKeyMap.keySet().contains(str);
        }

        /**
         * The sample is unloaded and loaded again into the same pool, so the replay comes from
         * onLoadComplete under the new sample id. EffectSoundList is not touched, so a replayed
         * path keeps its place in the eviction order.
         */
        public void playSound(String mFileName){
            try{
                //이미 재생된 적 있는 리소스를 로드
                SoundPool sPool = mSoundPoolMap.get(mFileName);
                int idx = mKeyMap.get(mFileName);
                //로드 해제 후
                sPool.unload(idx);
                //다시 해당경로에있는 파일 로드하여ㅏ 재생
                if(FileManager.IsAssets(mFileName)) {
                    AssetFileDescriptor assetFileDescriptor = mContext.getAssets().openFd(mFileName);
                    mKeyMap.put(mFileName, sPool.load(assetFileDescriptor, 1));
                    assetFileDescriptor.close();
                }else {
                    mKeyMap.put(mFileName, sPool.load(mFileName, 1));
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public void stopEffect(String mFileName){

            if(mSoundPoolMap.get(mFileName) != null){
                // The pool goes back to the free list before its entries are dropped from both
                // maps.
                mUnloadSoundPoolList.add(mSoundPoolMap.get(mFileName));
                mSoundPoolMap.get(mFileName).stop(mKeyMap.get(mFileName));
                // Unloaded, not released: the pool is back in the free list for the next effect.
                mSoundPoolMap.get(mFileName).unload(mKeyMap.get(mFileName));
                mSoundPoolMap.remove(mFileName);
                mKeyMap.remove(mFileName);
                // Entries are matched when mFileName contains the stored path, so the exact path
                // is removed from the load order.
                for(int i=0;i<EffectSoundList.size();i++){
                    if ( mFileName.contains( EffectSoundList.get(i)) ) {
                        EffectSoundList.remove(i);
                    }
                }
            }

        }

        //해당리소스파일 모두 제거
        public void removeAll(){
            // After release() the maps are null, so this returns without work.
            if(mKeyMap == null)
                return;

            if(mKeyMap.size() > 0){
                // Each mapped pool is unloaded and returned to the free list, then all three
                // collections are emptied.
                for(String s : mKeyMap.keySet()) {
                    mSoundPoolMap.get(s).unload(mKeyMap.get(s));
                    mUnloadSoundPoolList.add(mSoundPoolMap.get(s));
                }

                mKeyMap.clear();
                mSoundPoolMap.clear();
                EffectSoundList.clear();
            }
        }

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            //현재 소스의 볼륨
            AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Volume is the current music-stream level over its maximum; for example 6 of 15 gives
            // 0.4, used for both channels with priority 1, no loop and rate 1.0.
            float volume = (float) (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            soundPool.play(sampleId, volume, volume, 1, 0, 1.0f);
        }

        /**
         * Free pools and pools holding samples are released here. Afterward every collection is
         * null and the manager cannot be reused.
         */
        public void release(){
            //핸들러 자원을 해제한다.

            if(mUnloadSoundPoolList != null) {
                // Free pools hold no samples, so they are released directly.
                for (SoundPool pool : mUnloadSoundPoolList) pool.release();
                mUnloadSoundPoolList.clear();
            }

            if(mKeyMap!=null){
                //사운드 풀맵에서도 제거한다.
                String[] keys =  mKeyMap.keySet().toArray(new String[0]);
                for(String s : keys){
                    mSoundPoolMap.get(s).unload(mKeyMap.get(s));
                    mSoundPoolMap.get(s).release();
                }
                mKeyMap.clear();
            }

            if(mSoundPoolMap != null)
                mSoundPoolMap.clear();

            if(EffectSoundList != null)
                EffectSoundList.clear();

            // All collections are nulled after clearing, so later calls that dereference them find
            // null.
            mKeyMap = null;
            mSoundPoolMap = null;
            EffectSoundList = null;
            mUnloadSoundPoolList = null;
        }

    }
}

/*
 * Declares a playback contract keyed by a program id and by Date values rather than millisecond
 * offsets. Callers start, pause, resume, seek and stop through it, and read position, duration and
 * video size. They register the nested single-method listener interfaces to be called back on
 * preparation, completion, errors, size changes, buffering, seek completion, info events and
 * quality changes. It also defines integer state codes and a PlayQuality enum for choosing and
 * listing stream qualities.
 */
package com.zalvilin.play;

import android.view.SurfaceHolder;

import java.util.Date;
import java.util.List;

/**
 * 类描述:播放器接口
 */
public interface ITVPlayer {

    /**
     * Integer playback-state codes from 0 to 5. JkMediaPlayer keeps a separate numbering, where 0
     * means idle and -1 means error, so these values cannot be swapped with its state values.
     */
    public static final int TVSTATE_STOPED = 0x00;  //play stopped 
    public static final int TVSTATE_PLAYING = 0x01; //play in progress
    public static final int TVSTATE_PAUSED = 0x02; //play paused
    public static final int TVSTATE_PLAY_COMPLETE = 0x03; //play completed
    public static final int TVSTATE_ERROR = 0x04;        //play error
    public static final int TVSTATE_PREPARED = 0x05; //ready
    
    public void play(String playId);
    
    /**
     * Overloads of play(String) that add a start time, or a begin and end time, all given as Date
     * values.
     */
    public void play(String playId, Date time);
    public void play(String playId, Date begin, Date end);
    
    public void pause();
    public void resume();
    /**
     * Seeking and the current position use Date, while getDuration returns a plain int with no
     * unit declared here.
     */
    public void seekto(Date pos);
    public void stop();
    
    public Date getCurrentPosition();
    public int getDuration();
    public int getVideoHeight();
    public int getVideoWidth();
    public boolean isPlaying();
    
    public void setDisplay(SurfaceHolder surfaceHolder);
    
    public interface OnPreparedListener
    {
    	/**
    	 * mediaplayer 就绪
    	 */
    	public void onPrepared();
    }
    public interface OnCompletionListener
    {
    	/**
         * 视频播放完成触发
    	 */
        public void onCompletion();
    }
    public interface OnErrorListener 
    {
	    /**
	     * 播放错误触发
	     * @param what 错误类型
	     * @param Extra 附加信息（不一定有）
	     * @return 是否已处理
	     */
    	public boolean onError(int what,int Extra);
    }
    public interface OnVideoSizeChangedListener
    {
    	/**
    	 * 视频大小改变触发
    	 * @param width 宽
    	 * @param height 高
    	 */
    	public void onVideoSizeChanged(int width, int height);
    }
    
    public interface OnBufferingUpdateListener 
    {
    	/**
    	 * 缓存更新
    	 * @param percent 缓存百分比
    	 */
    	public void onBufferingUpdate(int percent);
    }
    
    public interface OnSeekCompleteListener
    {
    	/**
    	 * 拖动后播放完成触发
    	 */
        public void onSeekComplete();
    }
    
    public void setOnPreparedListener(OnPreparedListener listener);
    
    public void setOnCompletionListener(OnCompletionListener listener);
    
    public void setOnErrorListener(OnErrorListener listener);
    
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
    
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener);
    
    public void setOnInfoListener(OnInfoListener listener);

    public interface OnInfoListener 
    {
    	/**
    	 * mediaplayer信息
    	 * @param what 信息类型
    	 * @param arg1 额外的参数
    	 */
    	public boolean onInfo(int what, int arg1);
    };

    public int getCurrentState();
    /**
     * Enum declaration order fixes each constant's ordinal, so reordering changes ordinal values
     * and any comparisons built on them.
     */
    public enum PlayQuality
    {
    	ADAPTIVE,   //自适应
    	LOW,        //低清
    	NORMAL,     //普清
    	HIGH,       //高清
    	SUPER,      //超清
    	CUSTOM,     //自定义
    	NONE        //不可用
    	
    }
    
    /**
     * 获取当前清晰度
     */
    public PlayQuality getCurrentQuality();
    
    /**
     * 设置当前清晰度
     */
    public void setCurrentQuality(PlayQuality other);
    
    /**
     * Takes a file id, not the playId passed to play, so the usable qualities are looked up per
     * file.
     */
    public List<PlayQuality> getUsableQualities(String file_id);
    
    /**
     * Registered through setQualityChangedListener, whose name lacks the On prefix the other
     * setters use.
     */
    public interface OnQualityChangedListener
    {
    	/**
    	 * 清晰度变化触发
    	 * @param originalQuality 清晰度
    	 */
    	public void onQualityChanged(PlayQuality originalQuality);
    };
    
    public void setQualityChangedListener(OnQualityChangedListener listener);
}

package com.zalvilin.play;

/**
 * 类描述:播放控制器接口
 */
public interface IPlayControler {
    /*Control methods*/
     void start();
     void pause();
     void stop();
     void reset();

     /*Seek*/
     int getDuration();
     int getCurrentPosition();
     void seekTo(int msec);

     /*Playing call back*/
     boolean isPlaying();
     
	 /*Advanced*/
     void release();    
     /**
      * canPause and the two seek checks let callers test a capability before calling pause or
      * seekTo.
      */
     boolean canPause();
     boolean canSeekBackward();
     boolean canSeekForward();

     /*play source*/
     void playUrl(String url);
}

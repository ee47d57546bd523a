/*
 * Shows a frame animation centered on a point for a fixed number of milliseconds, then parks the
 * view far off screen. display starts the animation and posts a delayed message; handleMessage,
 * running on the Handler's looper, stops it.
 */
package alrania.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

public class WaitingView implements Handler.Callback
{
    private static final int MSG_ANIMATION_PLAYEND = 0x32719801;
    
    private ImageView mImageView;
    private AnimationDrawable mAnimationDrawable;
    private Handler mHandler;
    private int mAnimationLen;
    
    public WaitingView(int resId, ImageView imageView, int animationLen)
    {
        mImageView = imageView;
        mAnimationLen = animationLen;
        mImageView.setBackgroundResource(resId);
        mAnimationDrawable = (AnimationDrawable)mImageView.getBackground();
        init();
    }
    
    public void init() {
        // Bound to the calling thread's looper, so construct it on a thread that has one, such as
        // the main thread.
        mHandler = new Handler(Looper.myLooper(), this);
    }
    
    public void display(int x, int y) {
        // Stopping and cancelling the pending message first makes a repeat call restart the timer.
        mAnimationDrawable.stop();
        mHandler.removeMessages(MSG_ANIMATION_PLAYEND);
        
        // Centers on (x, y) using the current size, so the view must already be measured.
        int left = x-mImageView.getWidth()/2;
        int top = y-mImageView.getHeight()/2;

        mImageView.layout(left, top, left+mImageView.getWidth(), top+ mImageView.getHeight());
        Message message = Message.obtain(mHandler, MSG_ANIMATION_PLAYEND);
        mHandler.sendMessageDelayed(message, mAnimationLen);
        mAnimationDrawable.start();
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        if (msg.what == MSG_ANIMATION_PLAYEND) {
            mAnimationDrawable.stop();
            // move the view off screen once the animation has played
            mImageView.layout(123456, 123456, 123456+mImageView.getWidth(), 123456+ mImageView.getHeight());
        }
        // Returns true for every message, marking it handled.
        return true;
    }
}

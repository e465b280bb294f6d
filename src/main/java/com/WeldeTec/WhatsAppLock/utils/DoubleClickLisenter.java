/*
 * Touch listener that calls onDouClick from a delayed runnable. A down within 1000 ms of the
 * previous down posts the runnable to run one second later. An up whose gesture down time is
 * within 1000 ms of the one seen at the previous up removes it. onTouch returns false, so the view
 * still handles the events itself.
 */
package com.WeldeTec.WhatsAppLock.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public abstract class DoubleClickLisenter  implements View.OnTouchListener {
    long lasttime;
    long currenttime;
    long firstup;
    long secup;
    LongPressedThread mLongPressedThread;

    Handler myhanHandler=new Handler();

    public boolean onTouch(View v, MotionEvent event) {


            /*
             * 记录按下去的时间
             */

        if (MotionEvent.ACTION_DOWN == event.getAction()){
            currenttime =  event.getDownTime();

        /*
         * 超过一秒不单击的话，则不认为是双击,但这个数据得算一个
         * */
            if(currenttime-lasttime<1000){

            mLongPressedThread = new LongPressedThread();
            myhanHandler.postDelayed(mLongPressedThread, 1000L);
        }
        lasttime=currenttime;

        }




        if (MotionEvent.ACTION_UP == event.getAction()) {

            // Uses getDownTime, so this compares the start times of gestures, not the release
            // times.
            firstup=event.getDownTime();

            if(firstup-secup<1000){

                myhanHandler.removeCallbacks(mLongPressedThread);
            }

            secup=firstup;

        }

        return false;

    }


    public class LongPressedThread implements Runnable {

        @Override

        public void run() {

            onDouClick();

        }

    }


    public  abstract void onDouClick();
}

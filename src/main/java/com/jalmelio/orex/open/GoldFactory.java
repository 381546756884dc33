package com.jalmelio.orex.open;

import android.content.Context;

import com.jalmelio.orex.core.task.GoldTask;
import com.jalmelio.orex.task.base.Task;

/**
 * Wraps one GoldTask and hands each result to whichever listener the most recent load() stored.
 */
public class GoldFactory {

    Context mContext;
    Task mTask;
    GoldListener mListener;

    /**
     * With a null context nothing is built, so every later call does nothing.
     */
    public GoldFactory(Context context){
        if (context==null){
            return;
        }
        mContext = context;
        mTask = new GoldTask(mContext, new Task.Callback() {
            @Override
            public void taskCallback(Task task) {
                if (task == null) return;

                // complete() runs before any listener call, even when the data is empty.
                task.complete();

                // Emptiness is judged by getData(), but the listener receives getGoldList().
                if(task.getData() != null && task.getData().size() > 0){
                    if(mListener != null){
                        mListener.goldLoaded(task.getGoldList());
                    }
                }else {
                    if(mListener != null){
                        mListener.loadFail(0, "no data return");
                    }

                }
            }
        });
    }



    public void load(String es, GoldListener listener){
        if (mTask!=null){
            // Only one listener is kept; the callback reads it on arrival, so a later load() takes
            // over results still pending.
            mListener = listener;
            mTask.load(es);
        }
    }

    public void onCreate(){
        if (mTask!=null){
            mTask.onCreate();
        }
    }

    public void onResume(){
        if (mTask!=null){
            mTask.onResume();
        }
    }

    public void onPause(){
        if (mTask!=null){
            mTask.onPause();
        }
    }

    public void onDestroy(){
        if (mTask!=null){
            mTask.onDestroy();
        }
    }
}

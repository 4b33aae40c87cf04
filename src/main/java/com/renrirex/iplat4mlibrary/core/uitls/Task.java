package com.renrirex.iplat4mlibrary.core.uitls;

import android.os.AsyncTask;

/**
 * 功能描述: 开启一个子任务，执行耗时，遍历，更新（每次步长更新）等的异步操作
 */
public class Task extends AsyncTask<Runnable, Object, Object> {

    @Override
    protected Object doInBackground(Runnable... runnables) {
        if(runnables!=null && runnables.length>0){
            runnables[0].run();
        }
        
        return null;
    }

}

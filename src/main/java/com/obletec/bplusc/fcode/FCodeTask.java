/*
 * Runs FCodeClient.fetchFCode off the UI thread for the book id passed to execute, and writes that
 * book id into the result's extra field. In onPostExecute it hands the FCodeInfo, possibly null,
 * to the callback.
 */
package com.obletec.bplusc.fcode;

import android.os.AsyncTask;

public class FCodeTask extends AsyncTask<String, Integer, Integer>{
    
    private FCodeCallback callback;
    private FCodeInfo fCodeInfo;
    
    @Override
    protected Integer doInBackground(String[] params){
        return requestFCode(params);
    }
    
    @Override
    protected void onPostExecute(Integer result){
        deliverResult(result);
    }
    
    public FCodeTask(FCodeCallback callback){
        this.callback=callback;
    }
    
    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }
    
    protected Integer requestFCode(String... params){
        Integer ret=0;
        try {
            // Only the first parameter is used; executing with no parameters throws, the exception
            // is caught, and the result code becomes 1000.
            String bookId=params[0];
            fCodeInfo=FCodeClient.fetchFCode(bookId);
            if (fCodeInfo != null) {
                fCodeInfo.setExtra(bookId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret=1000;
        }
        return ret;
    }
    
    protected void deliverResult(Integer result){
        super.onPostExecute(result);
        this.callback.onFCodeReceived(fCodeInfo);
    }
    
}

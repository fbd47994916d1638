/*
 * Gets an FCodeTask's result on the UI thread; the FCodeInfo may be null.
 */
package com.obletec.bplusc.fcode;

public interface FCodeCallback{
    
    public void onFCodeReceived(FCodeInfo fCodeInfo);
    
}

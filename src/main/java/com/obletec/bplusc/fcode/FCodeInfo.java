/*
 * Serializable holder for one F-code reply: the service status, the F-code, the product id, and an
 * extra string that FCodeTask fills with the requested book id.
 */
package com.obletec.bplusc.fcode;

import java.io.Serializable;

public class FCodeInfo implements Serializable{
    /**
     * When built by FCodeClient.parseFCode, this is always 0 or 2.
     */
    private int status;
    private String fCode;
    private String productId;
    private String extra;

    public int getStatus(){
        return status;
    }
    
    public void setStatus(int status){
        this.status=status;
    }
    
    public String getFCode(){
        return fCode;
    }
    
    public void setFCode(String fCode){
        this.fCode=fCode;
    }
    
    public String getProductId(){
        return productId;
    }
    
    public void setProductId(String productId){
        this.productId=productId;
    }
    
    public String getExtra(){
        return extra;
    }
    
    public void setExtra(String extra){
        this.extra=extra;
    }
    
}

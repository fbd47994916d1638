/*
 * Mutable holder filled through setters. The forced-update flag is written by setMustUpdate and
 * read by isForceUpdate; both names refer to the single mustUpdate field.
 */
package com.obletec.bplusc.presenter.model;

/**
 * The client update offered by checkUpdate (Response.CheckUpdateRsp.ClientInfo).
 */
public class Register_ClientInfo {

    private String updateVersion;

    private String updateUrl;

    /**
     * Defaults to false, so an update counts as optional unless setMustUpdate(true) is called.
     */
    private boolean mustUpdate;

    private String updateMessage;

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public boolean isForceUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(boolean mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }
}

package org.cocos2dx.javascript.processor;

/**
 * The event sent to the script; its JSON form is the argument of GDTAdProxyListen.
 */
public class TTAdSdkParam {

    private String status;
    private boolean rewardVerify;
    private String param;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRewardVerify(boolean rewardVerify) {
        this.rewardVerify = rewardVerify;
    }

    public void setParam(String param) {
        this.param = param;
    }
}

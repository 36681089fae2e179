// Stand-in for the analytics SDK's init settings: keeps what it is given for AppLog's log line.
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;
    boolean enablePlay;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }
}

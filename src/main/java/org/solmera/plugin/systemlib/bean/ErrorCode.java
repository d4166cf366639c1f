package org.solmera.plugin.systemlib.bean;

/**包含相同错误码*/
public interface ErrorCode {
    /**成功*/
    public int CODE_SUCCESS = 0;
    /**未知状态*/
    public int CODE_UNKNOWN = 10000;
    /**无法打开*/
    public int CODE_UNABLE = 1000;
    
    /**扫码失败*/
    public int CODE_SCAN_FAIL = 1001;
}

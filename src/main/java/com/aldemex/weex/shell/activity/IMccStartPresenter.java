/*
 * Declares the start-up presenter's steps: installing pending upgrade packages, starting in one of
 * three resource modes, and giving the Weex start page.
 */
package com.aldemex.weex.shell.activity;

interface IMccStartPresenter {
    /** 安装已下载、尚未安装的升级包 */
    void checkUninstallPackage();

    /** SD卡调试模式，没有SD卡读写权限时返回false */
    boolean startDevSDCardMode();

    /** assets/缓存模式 */
    boolean startDevDefaultMode();

    /** 远程调试模式 */
    boolean startDevRemoteMode();

    String getWeexStartPage();
}

/*
 * Describes one upgrade package as recorded locally: its versions, paths, checksum, notes,
 * download and install state, and int codes for update type, install time, network rule and
 * package type. It moves between components as a Parcelable and is stored by UpdateLocalDao with
 * one column per field, so adding a field means changing both parcel methods, the table and both
 * DAO mappings.
 */
package com.aldemex.plugin.update.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldemex.plugin.update.util.MCCUpdateConstant;

/**
 * 本地记录的升级包信息
 */
public class UpdateLocalInfo implements Parcelable {
    private String remotePath;
    private String localPath;
    private String widgetInstallPath;
    private String newVersion;
    private String preVersion;
    private String updateContent;
    private String md5;
    //下载状态 MCCUpdateConstant.FILE_STATUS_*
    private int downloadStatus;
    /**
     * Stored as is_install 1 or 0. UpdateLocalDao.queryInstallableInfo selects rows where it is
     * false and the download has finished.
     */
    private boolean isInstall;
    private int updateType;
    private int installType;
    private int downloadNetType;
    private int pkgType;

    /**
     * Leaves strings null and numbers 0 until setters or the DAO fill them.
     */
    public UpdateLocalInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later value.
     */
    protected UpdateLocalInfo(Parcel in) {
        remotePath = in.readString();
        localPath = in.readString();
        widgetInstallPath = in.readString();
        newVersion = in.readString();
        preVersion = in.readString();
        updateContent = in.readString();
        md5 = in.readString();
        downloadStatus = in.readInt();
        // Booleans travel as int 1 or 0.
        isInstall = in.readInt() == 1;
        updateType = in.readInt();
        installType = in.readInt();
        downloadNetType = in.readInt();
        pkgType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remotePath);
        dest.writeString(localPath);
        dest.writeString(widgetInstallPath);
        dest.writeString(newVersion);
        dest.writeString(preVersion);
        dest.writeString(updateContent);
        dest.writeString(md5);
        dest.writeInt(downloadStatus);
        dest.writeInt(isInstall ? 1 : 0);
        dest.writeInt(updateType);
        dest.writeInt(installType);
        dest.writeInt(downloadNetType);
        dest.writeInt(pkgType);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcel and Bundle.getParcelable use it to rebuild instances; Parcelable requires a public
     * static field named CREATOR.
     */
    public static final Creator<UpdateLocalInfo> CREATOR = new Creator<UpdateLocalInfo>() {
        @Override
        public UpdateLocalInfo createFromParcel(Parcel in) {
            return new UpdateLocalInfo(in);
        }

        @Override
        public UpdateLocalInfo[] newArray(int size) {
            return new UpdateLocalInfo[size];
        }
    };

    /**
     * Compares pkgType with the Weex package constant, so any other pkgType value counts as not a
     * patch.
     */
    public boolean isPatch() {
        return pkgType == MCCUpdateConstant.UPGRADE_PACKAGE_TYPE_WEEX;
    }

    /**
     * True only when installType equals the next-start constant.
     */
    public boolean isInstallNextStart() {
        return installType == MCCUpdateConstant.INSTALL_TYPE_NEXT_START;
    }

    /**
     * isSilenceUpdate and isForceUpdate both test updateType, each against its own constant.
     */
    public boolean isSilenceUpdate() {
        return updateType == MCCUpdateConstant.UPDATE_TYPE_SILENCE;
    }

    public boolean isForceUpdate() {
        return updateType == MCCUpdateConstant.UPDATE_TYPE_FORCE;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getWidgetInstallPath() {
        return widgetInstallPath;
    }

    public void setWidgetInstallPath(String widgetInstallPath) {
        this.widgetInstallPath = widgetInstallPath;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getPreVersion() {
        return preVersion;
    }

    public void setPreVersion(String preVersion) {
        this.preVersion = preVersion;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    //服务端不给文件大小，下载时以响应长度为准
    public long getFileSize() {
        return 0;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public boolean isInstall() {
        return isInstall;
    }

    public void setIsInstall(boolean isInstall) {
        this.isInstall = isInstall;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public int getInstallType() {
        return installType;
    }

    public void setInstallType(int installType) {
        this.installType = installType;
    }

    public int getDownloadNetType() {
        return downloadNetType;
    }

    public void setDownloadNetType(int downloadNetType) {
        this.downloadNetType = downloadNetType;
    }

    public int getPkgType() {
        return pkgType;
    }

    public void setPkgType(int pkgType) {
        this.pkgType = pkgType;
    }
}

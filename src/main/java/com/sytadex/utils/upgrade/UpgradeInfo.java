/*
 * Plain holder for one upgrade record that UpgradeManager parses from the server's JSON. Name,
 * channel, url, forced, updateLog and md5 are only written here. The version name, version number,
 * suggest value and detail are read back to decide on and fill in the upgrade prompt.
 */
package com.sytadex.utils.upgrade;

public class UpgradeInfo {
    private String name;
    private String versionName;
    /**
     * Zero is what optInt gives when version_number is missing or not numeric. UpgradeManager
     * treats 0 as no upgrade.
     */
    private int versionNumber;
    private int channel;
    private String url;
    private boolean forced;
    /**
     * UpgradeManager shows the prompt repeatedly when this is 1 and the version is newer than the
     * installed one. Dismissing the prompt with back or "later" then sends the kill broadcast.
     */
    private int suggest;
    private String detail;
    private String updateLog;
    private String md5;

    public void setName( String name ) {
        this.name = name;
    }

    public void setVersionName( String versionName ) {
        this.versionName = versionName;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber( int versionNumber ) {
        this.versionNumber = versionNumber;
    }

    public void setChannel( int channel ) {
        this.channel = channel;
    }

    public void setUrl( String url ) {
        this.url = url;
    }

    public void setForced( boolean forced ) {
        this.forced = forced;
    }

    public int getSuggest() {
        return suggest;
    }

    public void setSuggest( int suggest ) {
        this.suggest = suggest;
    }

    public void setDetail( String detail ) {
        this.detail = detail;
    }

    public void setUpdateLog( String updateLog ) {
        this.updateLog = updateLog;
    }

    public void setMd5( String md5 ) {
        this.md5 = md5;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDetail() {
        return detail;
    }
}

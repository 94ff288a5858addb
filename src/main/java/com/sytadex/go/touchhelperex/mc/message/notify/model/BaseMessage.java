/*
 * Holds one message's fields as plain public members with no checks or logic. int fields start at
 * 0 and String fields at null until a parser fills them.
 */
package com.sytadex.go.touchhelperex.mc.message.notify.model;

/**
 * The fields of one message-centre message, in the form MessageList.parseMessages fills them.
 */
public class BaseMessage {
	public String id;
	public String title;
	public int type;
	public String time;
	/** "HH:mm:ss" */
	public String startTime;
	/** "HH:mm:ss" */
	public String endTime;
	public String intro;
	public int actType;
	/** For example "market://id=com.example.app". */
	public String actValue;
	public int zTime;
	public String zIcon1;
	public String zIcon2;
	public int zPos;
	public String msgUrl;
	public String icon;
	public int dynamic;
	public int iconPos;
	public String fullScreenIcon;
	/** Package names joined with a trailing comma, "a,b,". */
	public String filterPkgs;
	/**
	 * A single entry, though the cache writes it under the plural key "ztapps".
	 */
	public String zTapp;
	public String clickUrl;
	public String mapId;
	public String packageName;
}

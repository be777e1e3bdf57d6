/*
 * Stand-in for Umeng's SocializeEntity: the share record handed to SnsPostListener.onComplete.
 * The app only receives it, so it has no members.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}

/*
 * Mutable record of one sign-in and sign-out pair. It holds the two times as strings and integer
 * status codes for each side, split into a box status and a time status, plus two free string tags
 * for mode and type. The fields are public, so the getters and setters are only one of two ways to
 * reach them.
 */
package com.dalvetra.teacher.bean;

public class SignIn{
    public String verifymode;

    public String type;


    /**
     * 签到时间
     */
    public String checkInTime;

    /**
     * 签退时间
     */
    public String checkOutTime;


    /**
     * 签到状态
     */
    public int checkInBoxStatus;


    /**
     * 签退状态
     */
    public int checkOutBoxStatus;

    /**
     * The time statuses are separate int fields from the box statuses above, and all four read as
     * 0 until set.
     */
    public int checkOutTimeStatus;

    public int checkInTimeStatus;

    public String getVerifymode() {
        return verifymode;
    }

    public void setVerifymode(String verifymode) {
        this.verifymode = verifymode;
    }

    public int getCheckInTimeStatus() {
        return checkInTimeStatus;
    }

    public void setCheckInTimeStatus(int checkInTimeStatus) {
        this.checkInTimeStatus = checkInTimeStatus;
    }

    public int getCheckOutTimeStatus() {
        return checkOutTimeStatus;
    }

    public void setCheckOutTimeStatus(int checkOutTimeStatus) {
        this.checkOutTimeStatus = checkOutTimeStatus;
    }

    public  String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Unlike the sign-in time getter in the sign entity, this returns null when nothing was set.
     */
    public String getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public String getCheckOutTime() {
        return checkOutTime;
    }

    public void setCheckOutTime(String checkOutTime) {
        this.checkOutTime = checkOutTime;
    }

    public int getCheckInBoxStatus() {
        return checkInBoxStatus;
    }

    public void setCheckInBoxStatus(int checkInBoxStatus) {
        this.checkInBoxStatus = checkInBoxStatus;
    }

    public int getCheckOutBoxStatus() {
        return checkOutBoxStatus;
    }

    public void setCheckOutBoxStatus(int checkOutBoxStatus) {
        this.checkOutBoxStatus = checkOutBoxStatus;
    }
}

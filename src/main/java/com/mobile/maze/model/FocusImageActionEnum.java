/*
 * Maps FocusImage action codes to the short names used in banner analytics labels. Only the name
 * string is stored; the numeric argument given to each constant is not kept.
 */
package com.mobile.maze.model;

public enum FocusImageActionEnum {

    /**
     * The numbers mirror FocusImage's ACTION_TYPE codes, but the lookup below switches on those
     * constants, not on these numbers.
     */
    NONE(0,"null"),
    FRIEND_DETAIL(1,"friend_detail"),
    VIDEO_DIRECT_PLAY(2,"direct_play"),
    VIDEO_DETAIL(3,"detail"),
    NOVEL_DETAIL(4,"novel_detail"),
    VIDEO_SUBJECT(5,"subject"),
    NOVEL_SUBJECT(6,"novel_subject"),
    GAME(7,"game");

    private String action;

    FocusImageActionEnum(int VideoCategory, String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * Unknown codes keep the NONE default. For example, getAction(9) returns "null" and
     * getAction(3) returns "detail".
     */
    public static String getAction(int ACTION_TYPE){
        String action = NONE.getAction();
        switch (ACTION_TYPE) {
            case FocusImage.ACTION_TYPE_NONE:
                action = NONE.getAction();
                break;
            case FocusImage.ACTION_TYPE_FRIEND_DETAIL_PAGE:
                action = FRIEND_DETAIL.getAction();
                break;
            case FocusImage.ACTION_TYPE_VIDEO_DIRECT_PLAY:
                action = VIDEO_DIRECT_PLAY.getAction();
                break;
            case FocusImage.ACTION_TYPE_VIDEO_DETAIL:
                action = VIDEO_DETAIL.getAction();
                break;
            case FocusImage.ACTION_TYPE_NOVEL_DETAIL:
                action = NOVEL_DETAIL.getAction();
                break;
            case FocusImage.ACTION_TYPE_VIDEO_SUBJECT:
                action = VIDEO_SUBJECT.getAction();
                break;
            case FocusImage.ACTION_TYPE_NOVEL_SUBJECT:
                action = NOVEL_SUBJECT.getAction();
                break;
            case FocusImage.ACTION_TYPE_GAME:
                action = GAME.getAction();
                break;
        }
        return action;
    }
}

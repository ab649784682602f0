/*
 * Plain data holder for a player: a name, a source count kept as text, a numeric score, an id and
 * a VIP flag, with getters and setters that do no validation.
 */
package com.rensabex.test;

public class User {
	
	private String mUserName;
	private String mUserSourceCount;
	private long score;
    private String mUserId;
    private boolean mIsVip = false;
	
	/**
	 * Leaves the strings null, the score 0 and the VIP flag false.
	 */
	public User(){}
	
	/**
	 * Id and VIP flag are not set here and stay null and false until their setters are called.
	 */
	public User(String userName, String usersourcecount, long score) {
		super();
		mUserName = userName;
		mUserSourceCount = usersourcecount;
		this.score = score;
	}

	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getmUserSourceCount() {
		return mUserSourceCount;
	}

	public void setmUserSourceCount(String mUserSourceCount) {
		this.mUserSourceCount = mUserSourceCount;
	}

	public long getScore() {
		return score;
	}

	public void setScore(long score) {
		this.score = score;
	}

    public void setUserId(String id) {
        mUserId = id;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setIsVip(boolean isVip) {
        this.mIsVip = isVip;
    }

    public boolean isVip() {
        return mIsVip;
    }
}

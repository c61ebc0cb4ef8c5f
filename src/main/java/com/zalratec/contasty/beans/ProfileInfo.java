/*
 * Holds one user's profile values as strings: id, follow state, name, coin total, level, and
 * follower and following counts. Fields have package access, so classes in the beans package can
 * read and write them directly, not only through the accessors. Nothing is validated or converted,
 * and every getter returns null until its setter runs.
 */
package com.zalratec.contasty.beans;

public class ProfileInfo {

	String fbId;
	String IsFollowing;
	String Name;
	String TotalCoins;
	String UserLevel;
 String FollowersCount;
 String FollowingsCount;
 
	public String getFbId() {
	return fbId;
}

public void setFbId(String fbId) {
	this.fbId = fbId;
}

	public String getIsFollowing() {
		return IsFollowing;
	}

	public void setIsFollowing(String isFollowing) {
		IsFollowing = isFollowing;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getTotalCoins() {
		return TotalCoins;
	}

	public void setTotalCoins(String totalCoins) {
		TotalCoins = totalCoins;
	}

	public String getUserLevel() {
		return UserLevel;
	}

	public void setUserLevel(String userLevel) {
		UserLevel = userLevel;
	}

	public String getFollowersCount() {
		return FollowersCount;
	}

	public void setFollowersCount(String followersCount) {
		FollowersCount = followersCount;
	}

	public String getFollowingsCount() {
		return FollowingsCount;
	}

	public void setFollowingsCount(String followingsCount) {
		FollowingsCount = followingsCount;
	}

		
}

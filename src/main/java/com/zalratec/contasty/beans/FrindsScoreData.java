/*
 * Carries one friend's name, image, coin count, id, rank and follow flag for a score list, and
 * orders entries by coins. The constructor sets every field except the follow flag, which stays
 * null until its setter runs. Every value is a string except the int coin count.
 */
package com.zalratec.contasty.beans;

public class FrindsScoreData implements Comparable<FrindsScoreData> {

	private String friendName;
	private String image;
	private int coins;
	private String fbId;
	private String rank;
	private String isloggedinuserfollowing;
	public String getIsloggedinuserfollowing() {
		return isloggedinuserfollowing;
	}
	public void setIsloggedinuserfollowing(String isloggedinUserFollowing) {
		this.isloggedinuserfollowing = isloggedinUserFollowing;
	}

	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getFriendName() {
		return friendName;
	}
	public int getCoins() {
		return coins;
	}
	public void setCoins(int coins) {
		this.coins = coins;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	public String getFbId() {
		return fbId;
	}
	public void setFbId(String fbId) {
		this.fbId = fbId;
	}
	public FrindsScoreData(String friendName, String image, int coins,
			String fbId,String rank) {
		this.friendName = friendName;
		this.image = image;
		this.coins = coins;
		this.fbId = fbId;
		this.rank = rank;
	}
	@Override
	public int compareTo(FrindsScoreData other) {

		// Subtracts this entry's coins from the other's. With 80 here and 50 there the result is
		// -30, so this entry sorts first. Equal coins give 0.
		int otherCoins = other.getCoins();
		/* For descending order of coins */
		return otherCoins - this.coins;
	}
}

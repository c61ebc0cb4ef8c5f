/*
 * Holds one contest's display data: two option titles and pictures, a punch line, vote totals per
 * option, a comment count, creator details, the viewer's coins and vote state, and a flag for a
 * vote request in progress. Every value except that flag is a string, so callers must parse or
 * compare counts and yes/no states themselves. There is only the default constructor, so fields
 * start null (false for the flag) and are filled through setters.
 */
package com.zalratec.contasty.beans;

public class MyContestData {
	private String firstTitle;
	private String secondTitle;
	/**
	 * Capitalised field; its setter assigns it without this because the parameter name differs in
	 * case.
	 */
	private String ContestPunchLine;
	private String showPercentageOrNumber;
	private String contestId;
	/**
	 * urlId and contestId are independent fields; nothing here links or derives one from the
	 * other.
	 */
	private String urlId;
	private String firstTitlePicURL;
	private String secondTitlePicURL;
	/**
	 * Held as a string, so whatever yes/no form the caller sets is returned unchanged.
	 */
	private String isUserAlreadyVoted;
	private String contestCreatorImageUrl;
	/**
	 * Vote totals are kept as strings exactly as set. No arithmetic or sum is derived here, so any
	 * percentage must be computed by the caller.
	 */
	private String totalVoteCountFirstOption;
	private String totalVoteCountSecondOption;
	private String contestCreatorName;
	private String userCoins;
	
	private String contestCreatorUserId;
	/**
	 * The only non-string field; it defaults to false, and its accessors are named
	 * isProgressBarRunningForVote and setProgressBarRunningForVote.
	 */
	private boolean isProgressBarRunningForVote;
	private String totalCommentsOfContests;

	
    
	public  String getTotalCommentsOfContests() {
		return totalCommentsOfContests;
	}

	public void setTotalCommentsOfContests(String totalCommentsOfContests) {
		this.totalCommentsOfContests = totalCommentsOfContests;
	}

	public boolean isProgressBarRunningForVote() {
		return isProgressBarRunningForVote;
	}

	public void setProgressBarRunningForVote(boolean isProgressBarRunningForVote) {
		this.isProgressBarRunningForVote = isProgressBarRunningForVote;
	}
	
   
	
	public String getShowPercentageOrNumber() {
		return showPercentageOrNumber;
	}

	public void setShowPercentageOrNumber(String showPercentageOrNumber) {
		this.showPercentageOrNumber = showPercentageOrNumber;
	}

	
	public String getUserCoins() {
		return userCoins;
	}

	/**
	 * Stores the argument in userCoins; only the parameter name differs from the field.
	 */
	public void setUserCoins(String coins) {
		this.userCoins = coins;
	}

	public String getContestCreatorUserId() {
		return contestCreatorUserId;
	}

	public void setContestCreatorUserId(String contestCreatorUserId) {
		this.contestCreatorUserId = contestCreatorUserId;
	}

	
	public String getContestId() {
		return contestId;
	}

	public void setContestId(String contestId) {
		this.contestId = contestId;
	}
	
	public String getIsUserAlreadyVoted() {
		return isUserAlreadyVoted;
	}

	public void setIsUserAlreadyVoted(String isUserAlreadyVoted) {
		this.isUserAlreadyVoted = isUserAlreadyVoted;
	}

	
	
	

	public String getTotalVoteCountSecondOption() {
		return totalVoteCountSecondOption;
	}

	public void setTotalVoteCountSecondOption(String totalVoteCountSecondOption) {
		this.totalVoteCountSecondOption = totalVoteCountSecondOption;
	}

	public String getTotalVoteCountFirstOption() {
		return totalVoteCountFirstOption;
	}

	public void setTotalVoteCountFirstOption(String totalVoteCountFirstOption) {
		this.totalVoteCountFirstOption = totalVoteCountFirstOption;
	}

	
	

	

	public String getContestCreatorImageUrl() {
		return contestCreatorImageUrl;
	}

	public void setContestCreatorImageUrl(String contestCreatorImageUrl) {
		this.contestCreatorImageUrl = contestCreatorImageUrl;
	}

	public String getContestCreatorName() {
		return contestCreatorName;
	}

	public void setContestCreatorName(String contestCreatorName) {
		this.contestCreatorName = contestCreatorName;
	}

	public String getFirstTitlePicURL() {
		return firstTitlePicURL;
	}

	public void setFirstTitlePicURL(String firstTitlePicURL) {
		this.firstTitlePicURL = firstTitlePicURL;
	}

	public String getFirstTitle() {
		return firstTitle;
	}

	public void setFirstTitle(String firstTitle) {
		this.firstTitle = firstTitle;
	}

	public String getSecondTitle() {
		return secondTitle;
	}

	public void setSecondTitle(String secondTitle) {
		this.secondTitle = secondTitle;
	}

	public String getContestPunchLine() {
		return ContestPunchLine;
	}

	public void setContestPunchLine(String contestPunchLine) {
		ContestPunchLine = contestPunchLine;
	}

	public String getUrlId() {
		return urlId;
	}

	public void setUrlId(String urlId) {
		this.urlId = urlId;
	}

	

	public String getSecondTitlePicURL() {
		return secondTitlePicURL;
	}

	public void setSecondTitlePicURL(String secondTitlePicURL) {
		this.secondTitlePicURL = secondTitlePicURL;
	}


}

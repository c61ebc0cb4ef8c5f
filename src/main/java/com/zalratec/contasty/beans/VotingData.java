/*
 * Holds one contest as shown for voting: two titles and pictures, a punch line, total and
 * per-contestant vote counts, the viewer's vote state, the next contest's URL, a share id, the
 * creator's name and picture, and a comment count. Every field is a string and there is only the
 * default constructor, so counts arrive and leave as text. Nothing here checks that the two
 * contestants' votes add up to the total.
 */
package com.zalratec.contasty.beans;

public class VotingData {

	private String firstTitle;
	private String secondTitle;
	/**
	 * Capitalised field, assigned in its setter without this since the parameter differs in case.
	 */
	private String ContestPunchLine;
	private String contestId;
	/**
	 * The share id is separate from contestId; neither is derived from the other here.
	 */
	private String shareUrlId;
	private String firstTitlePicURL;
	private String secondTitlePicURL;
	/**
	 * The total is stored apart from the per-contestant counts below; setting one never updates
	 * the others.
	 */
	private String totalVotes;
	private String firstContestantVotes;
	private String secondContestantVotes;
	private String isUserAlreadyVoted;
	/**
	 * Kept as text; the class does not parse or open it.
	 */
	private String nextContestURL;
	private String createdBy;
	private String createdByPicUrl;
	/**
	 * The comment count stays null until setTotalComments runs.
	 */
	private String totalComments;
	public String getTotalComments() {
		return totalComments;
	}

	public void setTotalComments(String totalComments) {
		this.totalComments = totalComments;
	}

	

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	
	

	public String getNextContestURL() {
		return nextContestURL;
	}

	public void setNextContestURL(String nextContestURL) {
		this.nextContestURL = nextContestURL;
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

	public String getSecondContestantVotes() {
		return secondContestantVotes;
	}

	public void setSecondContestantVotes(String secondContestantVotes) {
		this.secondContestantVotes = secondContestantVotes;
	}

	

	public String getTotalVotes() {
		return totalVotes;
	}

	public void setTotalVotes(String totalVotes) {
		this.totalVotes = totalVotes;
	}

	public String getFirstContestantVotes() {
		return firstContestantVotes;
	}

	public void setFirstContestantVotes(String firstContestantVotes) {
		this.firstContestantVotes = firstContestantVotes;
	}

	public String getContestPunchLine() {
		return ContestPunchLine;
	}

	public void setContestPunchLine(String contestPunchLine) {
		ContestPunchLine = contestPunchLine;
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

	public String getFirstTitlePicURL() {
		return firstTitlePicURL;
	}

	public void setFirstTitlePicURL(String firstTitlePicURL) {
		this.firstTitlePicURL = firstTitlePicURL;
	}

	public String getSecondTitlePicURL() {
		return secondTitlePicURL;
	}

	public void setSecondTitlePicURL(String secondTitlePicURL) {
		this.secondTitlePicURL = secondTitlePicURL;
	}

	public String getShareUrlId() {
		return shareUrlId;
	}

	public void setShareUrlId(String shareUrlId) {
		this.shareUrlId = shareUrlId;
	}

	public String getCreatedByPicUrl() {
		return createdByPicUrl;
	}

	public void setCreatedByPicUrl(String createdByPicUrl) {
		this.createdByPicUrl = createdByPicUrl;
	}

	
}

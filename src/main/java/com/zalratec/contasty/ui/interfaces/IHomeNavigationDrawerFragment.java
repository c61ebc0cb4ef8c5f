/*
 * Callbacks for a navigation drawer: list clicks by position, a layout setter, and one no-argument
 * method per drawer action, from leaderboard and logout to language change and invites.
 */
package com.zalratec.contasty.ui.interfaces;

public interface IHomeNavigationDrawerFragment {

    public void onContestIvoted();
    public void setLayout(int layout);
    public void onDrawerRecyclerViewListItemClicked(int clickedViewPosition);
    public void onLeaderBoardButtonClicked();
    public void onAboutUsButtonClicked();
    public void onLogoutButtonClicked();
    public void onFeedbackButtonClicked();
    public void onRedeemYourCodeClicked();
    public void onLanguageChange();
    public void onPopularContest();
    public void onMyContest();
    public void onInviteAndEarnButtonClicked();
}

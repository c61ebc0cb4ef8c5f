/*
 * Callbacks for the voting screen: voter lookup by position, loading a contest by id, contest
 * creation and share visibility.
 */
package com.zalratec.contasty.ui.interfaces;

public interface IVotingContest {

    public void whoVotedMyApp(int position);
    public void loadContest(String contestId);
    public void sendToCreateContestScreen();
    public void shareButtonVisibility(boolean visibility);

}

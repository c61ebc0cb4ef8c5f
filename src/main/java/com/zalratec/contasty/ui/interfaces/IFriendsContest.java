/*
 * Callbacks for the friends-contest list: item clicks by index and position, contest creation,
 * invitations and share-button visibility.
 */
package com.zalratec.contasty.ui.interfaces;

public interface IFriendsContest {

    public void onMyContestRecyclerViewItemClicked(int index,int position);
    public void sendToCreateContestScreen();
    public void appInviteInvitation();
    public void shareButtonVisibility(boolean visibility);

}

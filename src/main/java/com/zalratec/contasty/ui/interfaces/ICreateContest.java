/*
 * Callbacks for the create-contest screen: share-button visibility, a title update and layout
 * selection.
 */
package com.zalratec.contasty.ui.interfaces;

public interface ICreateContest {
    public void shareButtonVisibility(boolean value);
    public void onCreateContestButtonClickedToUpdateTitle();
    public void setLayout(int layout);
}

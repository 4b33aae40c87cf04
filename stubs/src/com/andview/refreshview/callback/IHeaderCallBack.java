// Stand-in for the XRefreshView library's header callback: the interface a custom header view
// (XRefreshView.setCustomHeaderView) implements so the refresh container can drive its states.
package com.andview.refreshview.callback;

public interface IHeaderCallBack {

    /** The header is being pulled but not far enough to refresh on release. */
    void onStateNormal();

    /** The header is pulled far enough: releasing starts a refresh. */
    void onStateReady();

    /** A refresh is running. */
    void onStateRefreshing();

    /** The refresh ended (stopRefresh). */
    void onStateFinish(boolean success);

    /**
     * The header moved.
     *
     * @param headerMovePercent visible part of the header / header height
     * @param offsetY           current visible height of the header in px
     * @param deltaY            change since the last call in px
     */
    void onHeaderMove(double headerMovePercent, int offsetY, int deltaY);

    /** Height of the header in px (the pull distance needed to refresh). */
    int getHeaderHeight();
}

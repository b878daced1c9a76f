package org.talvolio.android.adapter;

/** Where D-pad moves go at a list's edges; true when the move was handled. */
public interface NavigationListener {
    /**
     * Each returns false to let the default focus move happen.
     */
    boolean navigateLeft();

    boolean navigateRight();

    boolean navigateAbove();

    boolean navigateBelow();
}

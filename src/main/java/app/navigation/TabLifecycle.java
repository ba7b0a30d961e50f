/*
 * Back-press hooks that a tab host answers, as BaseTabController2 does.
 */
package app.navigation;

public interface TabLifecycle {
    boolean handleBack();
    void onBackPressed();
}

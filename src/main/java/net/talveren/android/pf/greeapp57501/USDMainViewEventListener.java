package net.talveren.android.pf.greeapp57501;

/**
 * Callbacks of USDMainViewController; onButtonPushed gets the BTN_* id of the button pushed.
 */
public interface USDMainViewEventListener {
    public abstract void onDidLayout();
    public abstract void onButtonPushed(int buttonId);
    public abstract void onLoadingPicture(boolean status);
}

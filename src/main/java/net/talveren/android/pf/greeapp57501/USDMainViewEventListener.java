package net.talveren.android.pf.greeapp57501;

/**
 * Callback interface; the meaning of flag is left to callers and implementers.
 */
public interface USDMainViewEventListener {
    public abstract void onDidLayout();
    public abstract void onButtonPushed(int flag);
    public abstract void onLoadingPicture(boolean status);
}

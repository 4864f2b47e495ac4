/*
 * Runs the header, footer, slide-up menu, notice list, loading picture and progress dialog that
 * sit around a WebView game screen, and forwards every button tap to a USDMainViewEventListener as
 * a BTN_ id. One shared instance is bound to an activity by initControl, which must run before any
 * other call because every other method uses the views it looks up. Animations start in showMenu,
 * showHeaderAndFooter, hideHeaderAndFooter and showNoticesList, and their end handlers read shared
 * flags to settle final visibility and to pick which button groups setButtonsEnabled turns on.
 * Offsets are kept in unscaled units and multiplied by the layout's fit-to-screen zoom in
 * makeZoomedAnimation.
 */
package net.talveren.android.pf.greeapp57501;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.talveren.android.pf.greeapp57501.view.FixedDispAspectLayout;
import net.talveren.android.pf.greeapp57501.view.FixedDispAspectLayoutEventListener;
import net.talveren.android.pf.greeapp57501.view.USDMaskView;

/**
 * Acts as the layout's event listener (initControl sets view.listener to this), so the layout's
 * onDidLayout callback comes back here and is passed on to the screen listener.
 */
final public class USDMainViewController implements FixedDispAspectLayoutEventListener
{
    /**
     * Single shared instance, created lazily by getController and kept in a static field, so it
     * keeps references to the last activity given to initControl.
     */
    private static USDMainViewController _instance = null;
    private Activity _activity;
    /**
     * Vertical offset of the hidden menu in unscaled units; 418 is only the starting value, and
     * footerFitViewSize replaces it from the display size before any animation uses it.
     */
    private int hideMenuPosition = 418;
    /**
     * Horizontal slide distances, in unscaled units, that move the notice, card pack, next and
     * back header buttons out of sight; negative values slide left, positive values slide right.
     */
    private final int hideNoticePosition = -62;
    private final int hidePCardPosition = 62;
    private final int hideNextPosition = 168;
    private final int hideBackPosition = -168;
    
    /**
     * Thirteen quest button drawables at positions 0 to 12; setQuestButtonNumber clamps its index
     * to that range before reading.
     */
    private static final int []resources_quest_button =new int[]
            {
        R.drawable.footer_button_states_quest_01,
        R.drawable.footer_button_states_quest_02,
        R.drawable.footer_button_states_quest_03,
        R.drawable.footer_button_states_quest_04,
        R.drawable.footer_button_states_quest_05,
        R.drawable.footer_button_states_quest_06,
        R.drawable.footer_button_states_quest_07,
        R.drawable.footer_button_states_quest_08,
        R.drawable.footer_button_states_quest_09,
        R.drawable.footer_button_states_quest_10,
        R.drawable.footer_button_states_quest_11,
        R.drawable.footer_button_states_quest_12,
        R.drawable.footer_button_states_quest_13,
            }; 
    
    /**
     * Twenty-three string resource ids at positions 0 to 22; positions 0, 2, 3 and 4 hold 0
     * instead of a resource id.
     */
    public static final int[] URL_ID_TABLE= new int[] { 0, R.string.game_url_002_quest, 0, 0, 0,  R.string.game_url_006_gacha,  R.string.game_url_000_mypage, R.string.game_url_001_battle,
   R.string.game_url_003_enhance, R.string.game_url_004_evolve,R.string.game_url_011_shop,  R.string.game_url_015_bazaar, R.string.game_url_013_user_card,  R.string.game_url_022_deck,
   R.string.game_url_017_allies,  R.string.game_url_018_guild,R.string.game_url_012_item, R.string.game_url_014_treasure,R.string.game_url_023_sns,R.string.game_url_019_history,
   R.string.game_url_020_status,  R.string.game_url_016_archive,  R.string.game_url_021_help};
    
    private FixedDispAspectLayout view;
    private USDMainViewEventListener _listener = null;
    private FrameLayout view_menu;
    private LinearLayout view_notice;
    private USDMaskView view_mask; 
    private ImageButton btn_back;
    private ImageButton btn_next;
    private ImageButton btn_menu;
    private ImageButton btn_quest;
    private FrameLayout btn_notice;
    private FrameLayout btn_cpack;
    private TextView badge_notice;
    private TextView badge_cpack;
    /**
     * isMenuShowing is committed only when a menu slide ends, while willMenuShowing holds the
     * target of the slide in progress, so end handlers always read the latest request.
     */
    private boolean isMenuShowing = false;
    private boolean isLoadingPicShowing = true;
    private boolean isNoticeBlinking = false;
    private boolean isNoticeListShowing = true;
    private boolean isTemporaryHideHeader = false;
    /**
     * hasHFShown records whether header and footer are on screen; hasHFDisabledByServer is set
     * through setHFvisibility and blocks showHeaderAndFooter until the page sends "show".
     */
    private boolean hasHFShown = false;
    private boolean hasHFDisabledByServer = false;
    private boolean willMenuShowing = false;
    /**
     * Built lazily on the handler's thread and set back to null on dismiss, so the next show
     * builds a fresh dialog for the current activity.
     */
    private ProgressDialog progressDialog = null;
    private TextView reload_mes;
    /**
     * Created when the class is first loaded, so it posts to the looper of that thread; show and
     * dismiss requests run in the order they were posted.
     */
    private static Handler progressDialogHandler = new Handler();    
    
    private USDMainViewController()
    {

    }
    
    /**
     * Creates the instance on the first call, with no locking, and returns the same object
     * afterwards.
     */
    final static public USDMainViewController getController()
    {
        if (_instance == null)_instance = new USDMainViewController();
        return _instance;
    }
    
    /**
     * Order matters: the view lookups must come first, footerFitViewSize then moves the footer
     * using _activity, and initButtons attaches click handlers to the views just found.
     */
    final public void initControl(Activity activity, USDMainViewEventListener listener)
    {
        _activity = activity;
        _listener = listener;
        // This object outlives its activity: a new activity's views start from the first screen state
        isMenuShowing = false;
        willMenuShowing = false;
        isLoadingPicShowing = true;
        isNoticeBlinking = false;
        isNoticeListShowing = true;
        isTemporaryHideHeader = false;
        hasHFShown = false;
        hasHFDisabledByServer = false;
        progressDialog = null;
        view = (FixedDispAspectLayout)activity.findViewById(R.id.main_viewport);        
        view_menu = (FrameLayout)_activity.findViewById(R.id.menu_base);
        view_notice = (LinearLayout)_activity.findViewById(R.id.notice_base);
        view_mask = (USDMaskView)_activity.findViewById(R.id.main_menu_mask);
        btn_notice = (FrameLayout)activity.findViewById(R.id.header_notice_base);
        btn_cpack = (FrameLayout)activity.findViewById(R.id.header_cardpack_base);
        btn_back = (ImageButton)activity.findViewById(R.id.header_back);
        btn_next = (ImageButton)activity.findViewById(R.id.header_next);
        btn_menu = (ImageButton)activity.findViewById(R.id.header_menu);
        btn_quest = (ImageButton)activity.findViewById(R.id.footer_button_quest);
        badge_notice = (TextView)activity.findViewById(R.id.badge_notice);
        badge_cpack = (TextView)activity.findViewById(R.id.badge_cardpack);
        reload_mes = (TextView)activity.findViewById(R.id.reload);

        
        // Must run before any menu animation, since showMenu and showHeaderAndFooter read the
        // hideMenuPosition it computes.
        footerFitViewSize();
        view.listener = this;
        initButtons();
        
    }
    
    /**
     * Works out hideMenuPosition from the display size and moves the quest footer button and
     * back_button2 to match it by changing their top margins.
     */
    void footerFitViewSize()
    {
        Display display = _activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        
        //デバイスによってはRawWidthを公開しているものがある
        float w1 = metrics.widthPixels, h1 = metrics.heightPixels; // 画面の大きさ(ナビゲーションバーを除くポリゴン基準)
        float w2 = w1, h2 = h1; // 画面の大きさ(ナビゲーションバーを含むピクセル基準)
        // Each reflective lookup that fails or throws leaves w2 or h2 equal to w1 or h1, so the
        // scale below stays 1.
        try {
            java.lang.reflect.Method _getRawWidth = Display.class.getMethod("getRawWidth");
            w2 = (Integer)_getRawWidth.invoke(display);
        } catch(Throwable pe) {}
        try {
            java.lang.reflect.Method _getRawHeight = Display.class.getMethod("getRawHeight");
            h2 = (Integer)_getRawHeight.invoke(display);
        } catch(Throwable pe) {}
        
        // When the raw height includes a navigation bar, scale shrinks the result by usable height
        // over raw height, for example 1184 / 1280 = 0.925.
        float scale = 1;
        if (h1 != h2) {
            scale = h1 / h2;
        }
        // gsc is the smaller of w2/320 and h2/480: for a 720 x 1280 screen, 480*720 = 345600 is
        // not greater than 320*1280 = 409600, so gsc = 720/320 = 2.25.
        float gsc = w2/320;
        if ((480*w2) > (320*h2)) gsc = h2/480;
        
        // Adds the spare height, in units divided by gsc, to 418: (1280 - 2.25*480) / 2.25 = 88.9,
        // so the result is (int)506.9 = 506.
        hideMenuPosition = (int)(418.0f + ((h2 - (gsc * 480)) / gsc));
        // The compound assignment narrows the float product back to int, so 506 * 0.925 = 468.05
        // becomes 468.
        hideMenuPosition *= scale;
        
        ImageButton ib = (ImageButton) _activity.findViewById(R.id.footer_button_quest);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ib.getLayoutParams();
        // The new margin is written into the params object the button already holds.
        mlp.topMargin = hideMenuPosition;

        ib = (ImageButton) _activity.findViewById(R.id.back_button2);
        mlp = (ViewGroup.MarginLayoutParams) ib.getLayoutParams();
        // back_button2 sits 36 units below the quest button, so 504 in the example above.
        mlp.topMargin = hideMenuPosition + 36;
    }
    
    final public boolean isMenuShown()
    {
        return isMenuShowing;
    }
    final public boolean isHideHeader()
    {
        return isTemporaryHideHeader;
    }
    final public boolean isHideHeaderByServer()
    {
        return hasHFDisabledByServer;
    }
    final public boolean isNoticeListShown()
    {
        return isNoticeListShowing;
    }
    final public boolean isLoadingPicShown()
    {
        return isLoadingPicShowing;
    }
    
    /**
     * Fades the full-screen loading picture in or out, or switches it at once when anim is false;
     * the listener's onLoadingPicture is reached only from the animated path.
     */
    final public void showLoadingPic(boolean show, boolean anim)
    {
        // Repeated calls with the current state do nothing, so no second fade starts over the
        // first one.
        if (show == isLoadingPicShowing) { return; }
        
        isLoadingPicShowing = show;
        
        final ImageView imgv = (ImageView) _activity.findViewById(R.id.loading_view);
        // A fading picture stays visible until the fade ends; without a fade it switches at once.
        imgv.setVisibility((show || anim)?View.VISIBLE:View.GONE);
        
        if (anim)
        {
            AlphaAnimation animation = show ? new AlphaAnimation(0, 1):
                                              new AlphaAnimation(1, 0);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                public @Override void onAnimationStart(Animation animation) {}
                public @Override void onAnimationRepeat(Animation animation){}
                public @Override void onAnimationEnd(Animation animation)
                {
                    // Reads the field rather than the captured argument, so if another call
                    // reversed the state during the fade, the newer state wins.
                    imgv.setVisibility(isLoadingPicShowing?View.VISIBLE:View.GONE);
                    _listener.onLoadingPicture(isLoadingPicShowing);
                }
            });
            
            // Enables the header, menu and quest, and footer groups as the fade starts, not when
            // it ends; the menu_button_00 to 12 group stays disabled.
            setButtonsEnabled(BTN_ENABLE_HEADERS|BTN_ENABLE_M_AND_Q|BTN_ENABLE_FOOTERS);
            animation.setDuration(750);
            // Fill-after keeps the final alpha on screen until the end handler sets the real
            // visibility.
            animation.setFillEnabled(true);
            animation.setFillAfter(true);
            imgv.startAnimation(animation);
        }
    }    
    /**
     * Slides the menu panel up (show true) or down, moves the four header buttons sideways out of
     * or into view, and commits the new state in the menu animation's end handler.
     */
    final public void showMenu(boolean show)
    {
        willMenuShowing = show;
    	// Read once and captured by the end handler, so the hidden margin set on both sides of the
    	// animation uses the same zoom.
    	final float layoutZoomRate = view.getZoomForFitToScreen();
        this.view_mask.mask(show, 250);

        // まず、引き出すメニューの位置を左下にセットしてしまう
        ViewGroup.MarginLayoutParams lop_menu = (ViewGroup.MarginLayoutParams)view_menu.getLayoutParams();        
        // The margin jumps to its final place first and the translation starts from the old place:
        // opening sets margin 0 and animates from +hideMenuPosition to 0; closing sets the hidden
        // margin and animates from -hideMenuPosition to 0.
        if ( willMenuShowing ) {
            lop_menu.topMargin = 0;
            if (isNoticeListShowing) {
                // Collapses an open notice list over 100 ms so it does not overlap the rising
                // menu.
                this.showNoticesList(false, 100);
            }
        } else {
            lop_menu.topMargin = (int)(hideMenuPosition*layoutZoomRate);
        }
        view_menu.setLayoutParams(lop_menu);
             
        TranslateAnimation menu_anim = this.makeZoomedAnimation(0, 0,
        		( willMenuShowing ? hideMenuPosition : -hideMenuPosition), 0);
        // When opening, each header button slides from 0 to its hide offset; when closing, from
        // the offset back to 0; makeZoomedAnimation scales both ends by the zoom.
        TranslateAnimation hidei_anim = this.makeZoomedAnimation(willMenuShowing?0:hideNoticePosition, willMenuShowing?hideNoticePosition:0, 0, 0);
        TranslateAnimation hidep_anim = this.makeZoomedAnimation(willMenuShowing?0:hidePCardPosition, willMenuShowing?hidePCardPosition:0, 0, 0);
        TranslateAnimation hidenx_anim = this.makeZoomedAnimation(willMenuShowing?0:hideNextPosition, willMenuShowing?hideNextPosition:0, 0, 0);
        TranslateAnimation hidebx_anim = this.makeZoomedAnimation(willMenuShowing?0:hideBackPosition, willMenuShowing?hideBackPosition:0, 0, 0);
        
        // Only the menu animation has a listener, so the header buttons are settled here even if
        // their own slides end at about the same moment.
        menu_anim.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation){}
            public void onAnimationRepeat(Animation animation){}
            
            public void onAnimationEnd(Animation animation)
            {
                ViewGroup.MarginLayoutParams proot = (ViewGroup.MarginLayoutParams)view_menu.getLayoutParams();

                // メニュー表示
                if ( willMenuShowing ) {
                    proot.topMargin = 0;
                    // Open menu enables its own buttons (MENUS) plus menu, quest and footers;
                    // leaving HEADERS out makes showBadges disable the notice and card pack
                    // frames.
                    setButtonsEnabled(BTN_ENABLE_MENUS | BTN_ENABLE_M_AND_Q | BTN_ENABLE_FOOTERS);
                }
                // メニュー非表示
                else {
                    proot.topMargin = (int)(hideMenuPosition*layoutZoomRate);
                    setButtonsEnabled(BTN_ENABLE_HEADERS | BTN_ENABLE_M_AND_Q | BTN_ENABLE_FOOTERS);
                }
                
                btn_notice.clearAnimation();
                btn_cpack.clearAnimation();
                btn_next.clearAnimation();
                btn_back.clearAnimation();

                // The header buttons (notice, card pack, next and back) are removed from layout
                // only after the slide, so the animation stays visible, and come back when the
                // menu closes.
                btn_notice.setVisibility(willMenuShowing?View.GONE:View.VISIBLE);                
                btn_cpack.setVisibility(willMenuShowing?View.GONE:View.VISIBLE);
                btn_next.setVisibility(willMenuShowing?View.GONE:View.VISIBLE);
                btn_back.setVisibility(willMenuShowing?View.GONE:View.VISIBLE);
                view_menu.setLayoutParams(proot);
                view_menu.clearAnimation();
                // Committed last, so updateHeader below sees the new menu state and enables back
                // and next only when the menu is closed.
                isMenuShowing = willMenuShowing;
                updateHeader();
            }
        });

        AccelerateDecelerateInterpolator itpl = new AccelerateDecelerateInterpolator();
        // The panel starts 50 ms late when opening; when closing, the header buttons start 200 ms
        // late so the panel moves first.
        setAnimationParams(view_menu,   menu_anim,          itpl, willMenuShowing ? 50 : 0, 500, true, true, true, true);
        // The last argument is the menu request itself, so while the menu opens these buttons stay
        // visible for their slide out, and the end handler sets their final visibility.
        setAnimationParams(btn_notice,  hidei_anim,         itpl, willMenuShowing ? 0 : 200, 500, true, true, true, show);
        setAnimationParams(btn_cpack,   hidep_anim,         itpl, willMenuShowing ? 0 : 200, 500, true, true, true, show);
        setAnimationParams(btn_next,    hidenx_anim,        itpl, willMenuShowing ? 0 : 200, 500, true, true, true, show);
        setAnimationParams(btn_back,    hidebx_anim,        itpl, willMenuShowing ? 0 : 200, 500, true, true, true, show);
    }
    /**
     * Removes header, footer and menu, animated or at once; it always unmasks and disables every
     * button group, but the views change only while hasHFShown is true.
     */
    final public void hideHeaderAndFooter(boolean anim)
    {
        this.view_mask.mask(false, 250);
        // BTN_ENABLE_NONE also makes showBadges disable the notice and card pack frames and hide
        // both badges.
        setButtonsEnabled(BTN_ENABLE_NONE);
        // Cleared before anything else, so a second call during the exit animation only repeats
        // the unmask and disable steps.
        if (hasHFShown)
        {
            hasHFShown = false;
            // ポップアップの表示を解除
            if (isNoticeListShowing) {
                showNoticesList(false, (anim? 100 : 10));
            }
            if (anim)
            {
                // The panel drops by the root view height, less hideMenuPosition when the menu is
                // open because its margin is then 0 instead of the hidden offset.
                TranslateAnimation menu_anim = this.makeZoomedAnimation(0, 0, 0, (isMenuShowing?view.getRootView().getHeight()-hideMenuPosition:view.getRootView().getHeight()));
                // The menu button moves up by its own height and the quest button down by that
                // same height; both wait 500 ms so the panel leaves first.
                TranslateAnimation emblem_irp_anim = this.makeZoomedAnimation(0, 0, 0, -btn_menu.getHeight());
                TranslateAnimation quest_btn_irp_anim = this.makeZoomedAnimation(0, 0, 0, btn_menu.getHeight());
                AccelerateDecelerateInterpolator acitpl = new AccelerateDecelerateInterpolator();
                AnticipateInterpolator anitpl = new AnticipateInterpolator();
                setAnimationParams(view_menu, menu_anim, acitpl, 0, 500, true, true, true, false);
                setAnimationParams(btn_quest, quest_btn_irp_anim, acitpl, 500, 500, false, true, true, false);
                setAnimationParams(btn_menu, emblem_irp_anim, anitpl,500, 500, false, true, true, false);
                // With the menu closed the header buttons are on screen and slide out; with it
                // open, showMenu has already removed them, so they are only set GONE.
                if(!isMenuShowing){
                    TranslateAnimation hidei_anim = this.makeZoomedAnimation(0, hideNoticePosition, 0, 0);
                    TranslateAnimation hidep_anim = this.makeZoomedAnimation(0, hidePCardPosition, 0, 0);
                    TranslateAnimation hidenx_anim = this.makeZoomedAnimation(0, hideNextPosition, 0, 0);
                    TranslateAnimation hidebx_anim = this.makeZoomedAnimation(0, hideBackPosition, 0, 0);
                    setAnimationParams(btn_notice, hidei_anim, acitpl, 200, 500, true, true, true, false);
                    setAnimationParams(btn_cpack, hidep_anim, acitpl, 200, 500, true, true, true, false);
                    setAnimationParams(btn_next, hidenx_anim, acitpl, 200, 500, true, true, true, false);
                    setAnimationParams(btn_back, hidebx_anim, acitpl, 200, 500, true, true, true, false);
                }else{
                    btn_notice.setVisibility(View.GONE);
                    btn_cpack.setVisibility(View.GONE);
                    btn_back.setVisibility(View.GONE);
                    btn_next.setVisibility(View.GONE);
                }
                // The listener only refreshes the header; isMenuShowing is left as it was, and the
                // next showHeaderAndFooter resets it to false.
                menu_anim.setAnimationListener(new Animation.AnimationListener()
                {
                    public void onAnimationStart(Animation animation){}
                    public void onAnimationRepeat(Animation animation){}
                    
                    public void onAnimationEnd(Animation animation)
                    {
                        updateHeader();
                    }
                });
            }
            else
            {
            	// Clears running or filled-after animations first, so no leftover transform
            	// remains on a view when it is shown again.
            	clearAllAnimations();
                view_menu.setVisibility(View.GONE);
                btn_quest.setVisibility(View.GONE);
                btn_menu.setVisibility(View.GONE);
                btn_notice.setVisibility(View.GONE);
                btn_cpack.setVisibility(View.GONE);
                btn_back.setVisibility(View.GONE);
                btn_next.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Brings header, footer and the closed menu back in; it does nothing while the server has
     * disabled them or while they are already shown.
     */
    final public void showHeaderAndFooter()
    {
        // Uses the non-short-circuit | on two booleans; both are plain field reads, so the result
        // matches ||.
        if (hasHFDisabledByServer|hasHFShown) return;
        float layoutZoomRate = view.getZoomForFitToScreen();
        ViewGroup.MarginLayoutParams proot = (ViewGroup.MarginLayoutParams)view_menu.getLayoutParams();
        // メニューを非表示
        proot.topMargin = (int)(hideMenuPosition*layoutZoomRate);
        // The menu always comes back closed, at the zoomed hidden margin, whatever state it was in
        // before the hide.
        view_menu.setLayoutParams(proot);
        // Every view slides from an offset back to 0: the panel from (root height -
        // hideMenuPosition) below, the header buttons from their sideways hide offsets, the menu
        // button from one button height above and the quest button from one below.
        TranslateAnimation menu_anim = this.makeZoomedAnimation(0, 0, (view.getRootView().getHeight()-hideMenuPosition), 0);
        TranslateAnimation hidei_anim = this.makeZoomedAnimation(hideNoticePosition, 0, 0, 0);
        TranslateAnimation hidep_anim = this.makeZoomedAnimation(hidePCardPosition, 0, 0, 0);
        TranslateAnimation hidenx_anim = this.makeZoomedAnimation(hideNextPosition, 0, 0, 0);
        TranslateAnimation hidebx_anim = this.makeZoomedAnimation(hideBackPosition, 0, 0, 0);        
        TranslateAnimation emblem_irp_anim = this.makeZoomedAnimation(0, 0, -btn_menu.getHeight(), 0);
        TranslateAnimation quest_btn_irp_anim = this.makeZoomedAnimation(0, 0, btn_menu.getHeight(), 0);
        menu_anim.setAnimationListener(new Animation.AnimationListener()
        {
            public @Override void onAnimationStart(Animation animation){}
            public @Override void onAnimationRepeat(Animation animation){}
            // Buttons are enabled only here, after the panel arrives; until then the
            // setButtonsEnabled(BTN_ENABLE_NONE) call below keeps them disabled.
            public @Override void onAnimationEnd(Animation animation)
            {
                isMenuShowing = false;
                setButtonsEnabled(BTN_ENABLE_HEADERS | BTN_ENABLE_M_AND_Q | BTN_ENABLE_FOOTERS);
                updateHeader();
            }
        });
        
        AccelerateDecelerateInterpolator aitpl = new AccelerateDecelerateInterpolator();
        BounceInterpolator bitpl = new BounceInterpolator();
        // fillAfter is false because every view ends at offset 0, its real layout position; the
        // bounce on the menu button starts after 1000 ms and lasts 300 ms.
        setAnimationParams(view_menu, menu_anim,  aitpl, 0,500,true,true,false,true);
        setAnimationParams(btn_menu,emblem_irp_anim,bitpl,1000,300,true,true,false,true);
        setAnimationParams(btn_quest,quest_btn_irp_anim,aitpl,500,250,true,true,false,true);
        setAnimationParams(btn_notice, hidei_anim, aitpl, 200, 500, true, true, false, true);
        setAnimationParams(btn_cpack, hidep_anim,  aitpl, 200, 500, true, true, false, true);
        setAnimationParams(btn_next,  hidenx_anim, aitpl, 200, 500, true, true, false, true);
        setAnimationParams(btn_back,  hidebx_anim, aitpl, 200, 500, true, true, false, true);
        // Set right away, not at animation end, so a second call during the entry animation
        // returns at the guard.
        hasHFShown = true;
        setButtonsEnabled(BTN_ENABLE_NONE);
    }
    /**
     * Opens or collapses the notice list, scaling it from its top-left corner when duration is
     * positive; a duration of 0 or less switches visibility without animation.
     */
    final public void showNoticesList (boolean show,long duration){
        // Repeated requests for the current state return here, so no second animation starts.
        if (show == isNoticeListShowing) { return; }
        
        isNoticeListShowing = show;
        if (duration > 0)
        {
            // Pivot (0, 0) relative to the view itself is its top-left corner, so the list grows
            // from there and shrinks back into it.
            final ScaleAnimation animation = show ? new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0):
                new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                public @Override void onAnimationStart(Animation animation) {}
                public @Override void onAnimationRepeat(Animation animation){}
                // Reads the field, not the captured argument, so if a later call reversed the
                // request before this animation ended, the final visibility follows that later
                // call.
                public @Override void onAnimationEnd(Animation animation)
                {
                    view_notice.clearAnimation();
                    view_notice.setVisibility(isNoticeListShowing?View.VISIBLE:View.GONE);
                }
            });
            setAnimationParams(this.view_notice, animation, show?new AccelerateInterpolator(): new AnticipateInterpolator(), 0,duration, show, true, true, show);    
        }
        // Runs in both paths, so the flag and the visibility change at once; the end handler
        // repeats the same visibility from the flag.
        view_notice.setVisibility(show? View.VISIBLE: View.GONE);
    }
    //noticeのglowを点滅させる
    final public void blinkNotice(boolean blink_on)
    {
        // Repeated calls with the current state return early, so an infinite blink is never
        // started twice.
        if (blink_on == isNoticeBlinking) { return; }
        
        isNoticeBlinking = blink_on;
        
        ImageView glowimg = (ImageView)_activity.findViewById(R.id.header_button_notice_glw);
        if (blink_on)
        {
            glowimg.setVisibility(View.VISIBLE);        
            // Fades from 0 to 1 over 500 ms and then reverses, without end, so one full on-and-off
            // cycle takes 1000 ms.
            AlphaAnimation aa = new AlphaAnimation(0, 1);        
            aa.setDuration(500);
            aa.setRepeatMode(AlphaAnimation.REVERSE);
            aa.setRepeatCount(AlphaAnimation.INFINITE);
            glowimg.startAnimation(aa);
        }
        else
        {
            glowimg.clearAnimation();
            glowimg.setVisibility(View.GONE);     
        }
    }
    /**
     * Enables back and next from the shared flags and the WebView's history, then forces a redraw
     * of the header controls and a new layout pass.
     */
    public void updateHeader(){

    	WebView myWebView = (WebView)_activity.findViewById(R.id.main_webview);

    	// Back (and next, below) is enabled only if the server has not hidden the header, the menu
    	// is closed, the header is not hidden by a long press, and the WebView has history in that
    	// direction.
    	btn_back.setEnabled(!hasHFDisabledByServer && !isMenuShowing && !isTemporaryHideHeader && myWebView.canGoBack());
        btn_next.setEnabled(!hasHFDisabledByServer && !isMenuShowing && !isTemporaryHideHeader && myWebView.canGoForward());
        
        btn_back.invalidate();
        btn_next.invalidate();
        btn_menu.invalidate();
        btn_quest.invalidate();
        view.requestLayout();
    }

    
    /**
     * Shows the quest button image for a stage number: stage n uses position n - 1, clamped to
     * 0..12.
     */
    public void setQuestButtonNumber(int questStageNum){
    	
   	    ImageButton bt = (ImageButton) _activity.findViewById(R.id.footer_button_quest);
   	    // Examples: stage 5 uses position 4, stage 0 or less uses position 0, and stage 20 uses
   	    // position 12, the last of the thirteen images.
   	    int resource_id = questStageNum-1;
   	    if(resource_id>12){
   	    	resource_id = 12;
   	    }
   	    if(resource_id<0){
   	    	resource_id = 0;
   	    }
   	    bt.setImageResource(resources_quest_button[resource_id]);
    }
    
    
    /**
     * Posts to the shared handler so the dialog is touched only on that thread; it is built on
     * first use and reused until dismissed.
     */
    public void showProgressDialog() {
        progressDialogHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(_activity);
                    progressDialog.setTitle(null);
                    progressDialog.setMessage(_activity.getResources().getString(R.string.dialog_loading));
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }
                progressDialog.show();
            }
        });
    }    

    /**
     * Posted the same way, so a dismiss always runs after any earlier show; the dialog is set to
     * null so the next show builds a new one.
     */
    public void dismissProgressDialog() {
        progressDialogHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }    

    /**
     * Links each header, footer and menu view to a BTN_ id passed to the listener, then wires the
     * long-press hide on the menu button and the two back buttons that undo it.
     */
    public final void initButtons()
    {
        setButtonEvent(_activity.findViewById(R.id.header_menu),BTN_MENU);
        setButtonEvent(_activity.findViewById(R.id.footer_button_quest),BTN_QUEST);
        setButtonEvent(_activity.findViewById(R.id.header_back),BTN_BACK);
        setButtonEvent(_activity.findViewById(R.id.header_next),BTN_NEXT);
        setButtonEvent(_activity.findViewById(R.id.header_frame_notice),BTN_NOTICE);
        setButtonEvent(_activity.findViewById(R.id.header_cardpack),BTN_CARDPACK);
        setButtonEvent(_activity.findViewById(R.id.menu_button_mypage),BTN_MYPAGE);
        setButtonEvent(_activity.findViewById(R.id.menu_button_battle),BTN_BATTLE);
        setButtonEvent(_activity.findViewById(R.id.menu_button_enhance),BTN_ENHANCE);
        setButtonEvent(_activity.findViewById(R.id.menu_button_evolve),BTN_EVOLVE);
        setButtonEvent(_activity.findViewById(R.id.menu_button_00),BTN_SHOP);
        setButtonEvent(_activity.findViewById(R.id.menu_button_01),BTN_BAZAAR);
        setButtonEvent(_activity.findViewById(R.id.menu_button_02),BTN_CARDLIST);
        setButtonEvent(_activity.findViewById(R.id.menu_button_03),BTN_EDITDECK);
        setButtonEvent(_activity.findViewById(R.id.menu_button_04),BTN_ALLIES);
        setButtonEvent(_activity.findViewById(R.id.menu_button_05),BTN_RECRUIT);
        setButtonEvent(_activity.findViewById(R.id.menu_button_06),BTN_ITEM);
        setButtonEvent(_activity.findViewById(R.id.menu_button_07),BTN_TREASURE);
        setButtonEvent(_activity.findViewById(R.id.menu_button_08),BTN_SNS);
        setButtonEvent(_activity.findViewById(R.id.menu_button_09),BTN_STATUS);
        setButtonEvent(_activity.findViewById(R.id.menu_button_10),BTN_HISTORY);
        setButtonEvent(_activity.findViewById(R.id.menu_button_11),BTN_COLLECTION);
        setButtonEvent(_activity.findViewById(R.id.menu_button_12),BTN_HELP);
        // setButtonsEnabled toggles menu_button_00 to menu_button_12 only, so this button's
        // enabled state is never changed by it.
        setButtonEvent(_activity.findViewById(R.id.menu_button_13),BTN_GREE);
        
        final ImageButton btnBack = (ImageButton)_activity.findViewById(R.id.back_button);
        final ImageButton btnBack2 = (ImageButton)_activity.findViewById(R.id.back_button2);
        
        // A long press on the menu button hides header and footer without touching the server
        // flag, then fades in the two back buttons so the user can restore them.
        _activity.findViewById(R.id.header_menu).setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                boolean result = true;
                
                // While already hidden, returns false so the long press is reported as not handled
                // and nothing changes.
                if(isTemporaryHideHeader)
                {
                    result = false;
                }else{
                    hideHeaderAndFooter(true);
                    isTemporaryHideHeader = true;
                    AlphaAnimation aa = new AlphaAnimation(0, 1);
                    // One AlphaAnimation object drives both back buttons; they fade in after 1000
                    // ms, once the 500 ms exit slides have finished.
                    setAnimationParams(btnBack, aa, new LinearInterpolator(),1000,250,true,true,true,true);
                    setAnimationParams(btnBack2, aa, new LinearInterpolator(),1000,250,true,true,true,true);
                }

                return result;
            }
        });
        
    	// Restores header and footer and fades both back buttons out over 250 ms; the end handler
    	// clears them and sets both GONE.
    	btnBack.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
    		    if(isTemporaryHideHeader){
    		        showHeaderAndFooter();
        			AlphaAnimation aa = new AlphaAnimation(1, 0);
        			// Cleared only after showHeaderAndFooter has started, but before its end
        			// handler calls updateHeader, so back and next can be enabled again.
        			isTemporaryHideHeader = false;
                    aa.setAnimationListener(new Animation.AnimationListener()
                    {
                        public @Override void onAnimationStart(Animation animation){}
                        public @Override void onAnimationRepeat(Animation animation){}
                        public @Override void onAnimationEnd(Animation animation)
                        {
                            btnBack.clearAnimation();
                            btnBack.setVisibility(View.GONE);
                            btnBack2.clearAnimation();
                            btnBack2.setVisibility(View.GONE);
                        }
                    });
                    setAnimationParams(btnBack, aa, new LinearInterpolator(),0,250,true,true,true,false);
                    setAnimationParams(btnBack2, aa, new LinearInterpolator(),0,250,true,true,true,false);
    		    }
    		}
    	});
        // Same handling as back_button, so either back button restores the header and hides both.
        btnBack2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(isTemporaryHideHeader){
                    showHeaderAndFooter();
                    AlphaAnimation aa = new AlphaAnimation(1, 0);
                    isTemporaryHideHeader = false;
                    aa.setAnimationListener(new Animation.AnimationListener()
                    {
                        public @Override void onAnimationStart(Animation animation){}
                        public @Override void onAnimationRepeat(Animation animation){}
                        public @Override void onAnimationEnd(Animation animation)
                        {
                            btnBack.clearAnimation();
                            btnBack.setVisibility(View.GONE);
                            btnBack2.clearAnimation();
                            btnBack2.setVisibility(View.GONE);
                        }
                    });
                    setAnimationParams(btnBack, aa, new LinearInterpolator(),0,250,true,true,true,false);
                    setAnimationParams(btnBack2, aa, new LinearInterpolator(),0,250,true,true,true,false);
                }
            }
        });
    }
    public final void showReload(boolean show)
    {
        reload_mes.setVisibility(show?View.VISIBLE:View.GONE);
    }
    /**
     * Shows the badge counts and enables the notice and card pack frames only when show is true
     * and the notice base is enabled; otherwise both frames are disabled and both badges hidden.
     */
    final public void showBadges(boolean show)
    {
        if (show && btn_notice.isEnabled()){
            try{
                String n = badge_notice.getText().toString();
                // The badge text is parsed as an integer: "3" shows the badge and enables the
                // notice frame, while "0", a negative value or unparseable text such as "" hides
                // it and disables the frame.
                if (Integer.parseInt(n) > 0)
                {
                    badge_notice.setVisibility(View.VISIBLE);
                    _activity.findViewById(R.id.header_frame_notice).setEnabled(true);
                }
                else
                {
                    badge_notice.setVisibility(View.GONE);
                    _activity.findViewById(R.id.header_frame_notice).setEnabled(false);
                }
            }catch(Exception e){
                badge_notice.setVisibility(View.GONE);
                _activity.findViewById(R.id.header_frame_notice).setEnabled(false);
            }

            // The card pack frame is enabled whatever its count; only the badge depends on the
            // parsed value.
            _activity.findViewById(R.id.header_cardpack).setEnabled(true);
            try{
                String n = badge_cpack.getText().toString();
                if (Integer.parseInt(n) > 0)
                {
                    badge_cpack.setVisibility(View.VISIBLE);
                }
                else
                {
                    badge_cpack.setVisibility(View.GONE);
                }
    	    }catch(Exception e){
    	        badge_cpack.setVisibility(View.GONE);
   	        }
        }else{
            _activity.findViewById(R.id.header_frame_notice).setEnabled(false);
            _activity.findViewById(R.id.header_cardpack).setEnabled(false);
            badge_notice.setVisibility(View.GONE);
            badge_cpack.setVisibility(View.GONE);
        }
    	
    }
    /**
     * Handles header commands from the page: "show" clears the server flag and shows header and
     * footer, "hide" sets it and hides them; any other string does nothing.
     */
    public void setHFvisibility(String headerStr){
    	if(headerStr.equals("show")){
    		if(hasHFDisabledByServer){
    			hasHFDisabledByServer = false;
    			showHeaderAndFooter();
    		}
    	}else 
    	if(headerStr.equals("hide")){
    		WebView webview = (WebView)_activity.findViewById(R.id.main_webview);
    		if(!hasHFDisabledByServer){
    			hasHFDisabledByServer = true;
    			// Hides without animation when the current page URL starts with the top-page
    			// prefix, and animated everywhere else.
    			hideHeaderAndFooter(webview.getUrl().startsWith("http://game.example/top") ? false : true);
    		}
    	}
    }
    /**
     * Forwards the layout's callback only once a listener has been set by initControl.
     */
    public @Override void onDidLayout() {
    	if (_listener != null)
    	{
    		_listener.onDidLayout();
    	}
    }
    /**
     * Multiplies all four deltas by the layout's current fit zoom; with zoom 2.25,
     * hideNoticePosition -62 becomes a -139.5 pixel slide.
     */
    final private TranslateAnimation makeZoomedAnimation(float fromXDelta,float toXDelta,float fromYDelta,float toYDelta){
    	float layoutZoomRate = view.getZoomForFitToScreen();
    	return  new TranslateAnimation(fromXDelta*layoutZoomRate, toXDelta*layoutZoomRate, fromYDelta*layoutZoomRate, toYDelta*layoutZoomRate);
    }
    /**
     * Sets visibility and focusability first, applies timing and fill settings to the animation,
     * and then starts it on the view.
     */
    final private static void setAnimationParams(View view, Animation animation, Interpolator interpolator,
                                                 long startOffset, long duration,
                                                 boolean fillBefore, boolean fillEnabled, boolean fillAfter, boolean show)
    {
        // Visibility is set before the animation starts, so a view passed show == false is already
        // GONE while its animation runs.
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        view.setFocusable(show);
        animation.setInterpolator(interpolator);
        animation.setStartOffset(startOffset);
        animation.setDuration(duration);
        animation.setFillBefore(fillBefore);
        animation.setFillEnabled(fillEnabled);
        animation.setFillAfter(fillAfter);
        view.startAnimation(animation);
    }
    /**
     * Each click calls the listener with the fixed id captured here; _listener must be set before
     * the first click.
     */
    private final void setButtonEvent(View button, final int id)
    {
        button.setOnClickListener(new View.OnClickListener()
        {
            public @Override void onClick(View v){_listener.onButtonPushed(id);}
        });
    }
    
    /**
     * Turns bit flags into enabled states: BTN_ENABLE_M_AND_Q (4) covers the menu and quest
     * buttons, FOOTERS (2) the mypage, battle, enhance and evolve buttons, MENUS (8)
     * menu_button_00 to 12, and HEADERS (1) is passed to showBadges.
     */
    private final void setButtonsEnabled(int flags)
    {
        // Example: HEADERS | M_AND_Q | FOOTERS = 7 enables everything except menu_button_00 to 12.
        _activity.findViewById(R.id.header_menu).setEnabled((flags & BTN_ENABLE_M_AND_Q)!=0);
        _activity.findViewById(R.id.footer_button_quest).setEnabled((flags & BTN_ENABLE_M_AND_Q)!=0);
        _activity.findViewById(R.id.menu_button_mypage).setEnabled((flags & BTN_ENABLE_FOOTERS)!=0);
        _activity.findViewById(R.id.menu_button_battle).setEnabled((flags & BTN_ENABLE_FOOTERS)!=0);
        _activity.findViewById(R.id.menu_button_enhance).setEnabled((flags & BTN_ENABLE_FOOTERS)!=0);
        _activity.findViewById(R.id.menu_button_evolve).setEnabled((flags & BTN_ENABLE_FOOTERS)!=0);
        _activity.findViewById(R.id.menu_button_00).setEnabled((flags & BTN_ENABLE_MENUS)!=0);
        _activity.findViewById(R.id.menu_button_01).setEnabled((flags & BTN_ENABLE_MENUS)!=0);
        _activity.findViewById(R.id.menu_button_02).setEnabled((flags & BTN_ENABLE_MENUS)!=0);
        _activity.findViewById(R.id.menu_button_03).setEnabled((flags & BTN_ENABLE_MENUS)!=0);
        _activity.findViewById(R.id.menu_button_04).setEnabled((flags & BTN_ENABLE_MENUS)!=0);
        _activity.findViewById(R.id.menu_button_05).setEnabled((flags & BTN_ENABLE_MENUS)!=0);
        _activity.findViewById(R.id.menu_button_06).setEnabled((flags & BTN_ENABLE_MENUS)!=0);
        _activity.findViewById(R.id.menu_button_07).setEnabled((flags & BTN_ENABLE_MENUS)!=0);
        _activity.findViewById(R.id.menu_button_08).setEnabled((flags & BTN_ENABLE_MENUS)!=0);
        _activity.findViewById(R.id.menu_button_09).setEnabled((flags & BTN_ENABLE_MENUS)!=0);
        _activity.findViewById(R.id.menu_button_10).setEnabled((flags & BTN_ENABLE_MENUS)!=0);
        _activity.findViewById(R.id.menu_button_11).setEnabled((flags & BTN_ENABLE_MENUS)!=0);
        _activity.findViewById(R.id.menu_button_12).setEnabled((flags & BTN_ENABLE_MENUS)!=0);
        
        // Back and next are not covered by the flags; updateHeader decides them from the shared
        // state.
        updateHeader();

        showBadges((flags & BTN_ENABLE_HEADERS)!=0);
    }
    /**
     * Ids passed to onButtonPushed by the click handlers set in initButtons; each view gets
     * exactly one of them.
     */
    public static final int BTN_MENU = 0;
    public static final int BTN_QUEST = 1;
    public static final int BTN_BACK = 2;
    public static final int BTN_NEXT = 3;
    public static final int BTN_NOTICE = 4;
    public static final int BTN_CARDPACK = 5;
    public static final int BTN_MYPAGE = 6;
    public static final int BTN_BATTLE = 7;
    public static final int BTN_ENHANCE = 8;
    public static final int BTN_EVOLVE = 9;
    public static final int BTN_SHOP = 10;
    public static final int BTN_BAZAAR = 11;
    public static final int BTN_CARDLIST = 12;
    public static final int BTN_EDITDECK = 13;
    public static final int BTN_ALLIES = 14;
    public static final int BTN_RECRUIT = 15;//guild
    public static final int BTN_TREASURE = 16;
    public static final int BTN_ITEM = 17;
    public static final int BTN_SNS = 18;
    public static final int BTN_HISTORY = 19;
    public static final int BTN_STATUS = 20;
    public static final int BTN_COLLECTION = 21;
    public static final int BTN_HELP = 22;
    public static final int BTN_GREE = 23;

    /**
     * Single-bit values that can be OR-ed together for setButtonsEnabled; 0 disables every group
     * it controls.
     */
    public static final int BTN_ENABLE_NONE = 0;
    public static final int BTN_ENABLE_HEADERS = 1;
    public static final int BTN_ENABLE_FOOTERS = 2;
    public static final int BTN_ENABLE_M_AND_Q = 4;
    public static final int BTN_ENABLE_MENUS = 8;
    /**
     * Stops animations and removes filled-after transforms on the seven header, footer and menu
     * views, but not on the notice list or loading picture.
     */
    public void clearAllAnimations(){
    	btn_quest.clearAnimation();
    	btn_menu.clearAnimation();
    	view_menu.clearAnimation();
    	btn_notice.clearAnimation();
    	btn_cpack.clearAnimation();
    	btn_back.clearAnimation();
    	btn_next.clearAnimation();
    }
    
    //　お知らせ表示エリア数に応じてお知らせ枠サイズを変更する
    public void setNoticeViewSize(int noticeCount) {
		// Sizes the notice list at 64 per notice plus 55, capped at 375 and multiplied by screen
		// density: 3 notices give 247, or 494 pixels at density 2, while 6 notices give 439, which
		// is capped to 375.
		Display display = _activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

    	//　 一覧上部・下部の画像サイズ：55dip
    	//   一覧要素のサイズ：64dip
    	float new_height = noticeCount*64+55;
        // The cap applies before density scaling, so it limits the unscaled value, not the pixel
        // height.
        if ( 375 < new_height ) {
        	new_height = 375.0f;
        }
        // The scaled height is cast to int and written into the params object the view already
        // holds.
        new_height *= metrics.density;
		LinearLayout base = (LinearLayout) _activity.findViewById(R.id.notice_base);
		ViewGroup.LayoutParams resize_param = base.getLayoutParams();
		resize_param.height = (int)new_height;    
    }
}

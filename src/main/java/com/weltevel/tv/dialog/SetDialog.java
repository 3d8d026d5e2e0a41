/*
 * Builds the settings menu at creation time by inflating one entry row per setting into ll_menu,
 * in a fixed order. Each entry pairs an action with a supplier of its current value text. Focusing
 * an entry shows that value in a single shared popup beside it. Clicking an entry runs its action.
 * Most entries dismiss the menu first and then open another dialog or screen. The two language
 * entries instead cycle a value in place and refresh the popup. Closing the menu also closes the
 * popup.
 */
package com.weltevel.tv.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;
import com.weltevel.baselib.json.JSON;
import com.weltevel.baselib.languagelib.MultiLanguageUtil;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.dialog.view.TxtPopupWindow;
import com.weltevel.tv.dns.DNSListActivity;
import com.weltevel.tv.dns.DnsBean;
import com.weltevel.tv.dns.PhoneSignInActivity;
import com.weltevel.tv.iflytek.IflytekUtils;
import com.weltevel.tv.main.BaseMainActivity;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.utils.PackageUtils;

import java.util.concurrent.Callable;

/**
 * The settings menu that MENU opens: one entry per setting dialog or screen (line switching and the
 * voice language only where the config allows them). The focused entry's current value shows
 * beside it.
 */
public class SetDialog extends CommDialog {

    /**
     * The Activity that every entry's dialog or screen opens on. The constructor cast requires the
     * unwrapped context to be an Activity.
     */
    private final Activity activity;
    /**
     * The one popup shared by every entry; it is created in onCreate, which is why dismiss checks
     * it for null.
     */
    private TxtPopupWindow popupWindow;

    public SetDialog(Context context) {
        super(context);
        activity = (Activity) AppContext.getContextV7(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set);
        popupWindow = new TxtPopupWindow(getContext());
        ViewGroup menu = findViewById(R.id.ll_menu);
        // The About entry's value is the app's own version name, and it is the first value shown
        // because this entry gets focus at the end of onCreate.
        add(menu, R.string.set_about_str, true, () -> new AboutMeDialog(activity).show(), PackageUtils::getSelfVersionName);
        add(menu, R.string.set_feedback_str, true, () -> new FeedBackDialog(activity).show(), () -> "");
        add(menu, R.string.set_p2p_str, true, () -> new SwitchP2PDialog(activity).show(),
                () -> activity.getString(SwitchP2PDialog.getOpenP2pAble() ? R.string.p2p_on : R.string.p2p_off));
        add(menu, R.string.set_player_str, true, () -> new SwitchVideoPlayerDialog(activity).show(),
                () -> activity.getString(PlayerFactory.getPlayManager() instanceof SystemPlayerManager ? R.string.sys_player_str : R.string.exo_player_str));
        add(menu, R.string.set_resolution_str, true, () -> new ChanelResolutionUrlDialog(activity).show(), () -> "");
        add(menu, R.string.set_private_str, true, () -> new ChannelPrivateDialog(activity).show(),
                () -> activity.getString(MMKVUtil.getValue("Channel_Private_Sate", 0) == 0 ? R.string.open_str : R.string.hide_str));
        add(menu, R.string.set_class_sort_str, true, () -> new ClassSortDialog(activity).show(), () -> "");
        add(menu, R.string.set_ubcode_str, true, () -> new SetUBCodeDialog(activity).show(), () -> MMKVUtil.getValue("UB_CODE_KEY", ""));
        // The DNS entry is added only when the config value is non-zero. Its value is the showName
        // of the stored line JSON, or empty when no line is stored.
        if (AppContext.getIsShowDns() != 0) {
            add(menu, R.string.set_dns_str, true, () -> DNSListActivity.openActivity(activity), () -> {
                String dns = MMKVUtil.getValue("V2_DNS_INFO_KEY", "");
                return dns.isEmpty() ? "" : JSON.parseObject(dns, DnsBean.class).showName;
            });
        }
        add(menu, R.string.set_phone_sign_in_str, true, () -> PhoneSignInActivity.openActivity(activity), () -> "");
        // Cycles through nine language types: from type 8, (8 + 1) % 9 gives 0, back to the first.
        // The false flag keeps the menu open so the new name shows at once.
        add(menu, R.string.set_language_str, false,
                () -> MultiLanguageUtil.updateLanguage(activity, (MultiLanguageUtil.getLanguageType() + 1) % 9),
                () -> new MultiLanguageUtil().getLanguageName());
        if (IflytekUtils.isIflytekEnable()) {
            add(menu, R.string.set_voice_language_str, false, () -> {
                // Cycles five voice languages the same way, storing the new type before applying
                // it. The value supplier indexes voice_languages with that type, so the array
                // needs at least five items.
                int language = (IflytekUtils.getIflyteLanguageType() + 1) % 5;
                IflytekUtils.setIflyteLanguageType(language);
                IflytekUtils.setLanguage(language);
            }, () -> activity.getResources().getStringArray(R.array.voice_languages)[IflytekUtils.getIflyteLanguageType()]);
        }
        add(menu, R.string.set_class_top_str, true, () -> {
            // Acts only when the menu sits on the main screen. The menu is already dismissed by
            // then, and the toast reuses the entry's title as its text.
            if (activity instanceof BaseMainActivity) {
                ((BaseMainActivity) activity).saveCurrClassTop();
                Toast.makeText(activity, R.string.set_class_top_str, Toast.LENGTH_SHORT).show();
            }
        }, () -> "");
        // Focusing the first entry fires its focus listener, so the popup appears with the About
        // value as soon as the menu opens.
        menu.getChildAt(0).requestFocus();
    }

    /**
     * One entry: a click runs the action, and closes the menu unless the entry cycles a value in place.
     */
    private void add(ViewGroup menu, int title, boolean closes, Runnable action, Callable<String> value) {
        TextView entry = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_set_layout, menu, false);
        entry.setText(title);
        entry.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) showValue(entry, value);
        });
        entry.setOnClickListener(v -> {
            // The menu, and through the dismiss override the popup, goes away before the action
            // opens the next dialog or screen.
            if (closes) {
                DialogUtils.getInstance().dismissSetDialog();
            }
            action.run();
            if (!closes) {
                // In-place entries re-read their value after the action so the popup shows the new
                // setting.
                showValue(entry, value);
            }
        });
        menu.addView(entry);
    }

    private void showValue(TextView entry, Callable<String> value) {
        try {
            // Closing first keeps only one popup on screen. If the value supplier throws, the
            // exception is printed and the popup stays closed.
            popupWindow.dismiss();
            popupWindow.setTips(value.call());
            TxtPopupWindow.showUBAsDropDown(popupWindow, entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MENU closes the menu it opened.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            DialogUtils.getInstance().showSetDialog(getContext());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dismiss() {
        // The popup is its own window, so it is closed together with the dialog; the null check
        // covers a dismiss before onCreate has run.
        if (popupWindow != null) popupWindow.dismiss();
        super.dismiss();
    }
}

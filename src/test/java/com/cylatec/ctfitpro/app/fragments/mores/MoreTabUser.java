package com.cylatec.ctfitpro.app.fragments.mores;

import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.find;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.tab;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.SettingFragment;

import com.zaltator.protocol.core.BHUartBinder;

import java.util.Arrays;

import app.ralnovan.assistant.fragment.ASFragment;
import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.uitableview.UITableViewCell;

/**
 * The user's hands on the More tab: taps the tab, the rows by their titles, and any text on screen.
 */
public class MoreTabUser {
    public final MainActivity main;
    public final NavigationFragment nav;

    /** Taps the More tab (the last one) of a started MainActivity. */
    public MoreTabUser(MainActivity main) {
        this.main = main;
        tab(main, 4);
        NavigationFragment more = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NavigationFragment && ((NavigationFragment) f).getRootFragment() instanceof SettingFragment) {
                more = (NavigationFragment) f;
            }
        }
        nav = more;
    }

    /** Waits until the first sync after connecting has run its course (the command queue is idle). */
    public static void awaitFirstSync(AppHost host) {
        AppHost.waitFor(() -> host.watch.received.stream().anyMatch(f -> (f[0] & 0xFF) == 0x85)
                && !BHUartBinder.getInstance().isSyncingData());
    }

    /** The payload of the last packet the watch received with this command, without its header. */
    public static byte[] lastWrite(AppHost host, int cmd, int ext) {
        byte[] found = null;
        for (byte[] frame : host.watch.received) {
            if ((frame[0] & 0xFF) == cmd && (frame[1] & 0xFF) == ext) {
                found = Arrays.copyOfRange(frame, 4, frame.length);
            }
        }
        return found;
    }

    public ASFragment top() {
        return nav.getTopFragment();
    }

    public View screen() {
        return top().getView();
    }

    /** Taps the table row showing {@code title} on the top screen. */
    public void tapRow(CharSequence title) {
        rowOf(title).performClick();
        AppHost.idle(400);
    }

    public void longPressRow(CharSequence title) {
        rowOf(title).performLongClick();
        AppHost.idle(100);
    }

    public UITableViewCell rowOf(CharSequence title) {
        for (UITableViewCell cell : find(screen(), UITableViewCell.class)) {
            if (textView(cell, title) != null) {
                return cell;
            }
        }
        throw new AssertionError("no row " + title);
    }

    public void tapTitleLeft() {
        screen().findViewById(R.id.widget_uititlebar_leftTextView).performClick();
        AppHost.idle(400);
    }

    public void tapTitleRight() {
        screen().findViewById(R.id.widget_uititlebar_rightTextView).performClick();
        AppHost.idle(400);
    }

    /** Presses the positive button of the dialog on top. */
    public static void confirmDialog() {
        AppHost.latestDialog().findViewById(android.R.id.button1).performClick();
        AppHost.idle(100);
    }

    /** Taps the view showing {@code text} on the top screen. */
    public void tap(CharSequence text) {
        TextView view = textView(screen(), text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
        AppHost.idle(400);
    }

    public boolean shows(CharSequence text) {
        return textView(screen(), text) != null;
    }

    public static TextView textView(View root, CharSequence text) {
        for (TextView view : find(root, TextView.class)) {
            if (view.isShown() && text.toString().equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }
}

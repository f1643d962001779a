package com.cylatec.ctfitpro.app.fragments.setting;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cylatec.ctfitpro.app.AppHost;
import com.zaltator.protocol.watch.FakeWatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ralnovan.assistant.fragment.ASFragment;
import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;

/** The user's taps on the app's screens: tab bar, table rows, buttons by their text. */
public final class UserTaps {
    private UserTaps() {
    }

    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The first view under root showing exactly this text, or null. */
    public static TextView text(View root, CharSequence text) {
        for (TextView view : find(root, TextView.class)) {
            if (view.getText().toString().equals(text.toString())) {
                return view;
            }
        }
        return null;
    }

    public static boolean shows(View root, CharSequence text) {
        return text(root, text) != null;
    }

    /** Taps the view showing this text (or the table row or clickable view holding it), then idles. */
    public static void tap(View root, CharSequence text) {
        View view = text(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        for (View up = view; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
            if (up instanceof UITableViewCell) {
                view = up;
                break;
            }
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idle(100);
    }

    /** Taps tab {@code position} of the tab bar; returns the tab's top screen. */
    public static ASFragment tab(Activity main, int position) {
        TabBar bar = find(main.getWindow().getDecorView(), TabBar.class).get(0);
        bar.getChildAt(position).performClick();
        AppHost.idle(300);
        return top(main);
    }

    /** The screen on top of the visible tab's navigation stack. */
    public static ASFragment top(Activity main) {
        for (Fragment page : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (page instanceof NavigationFragment && page.isResumed()) {
                return ((NavigationFragment) page).getTopFragment();
            }
        }
        throw new AssertionError("no tab shown");
    }

    /** Lays the table out as on a phone screen so every row exists as a view. */
    public static List<UITableViewCell> rows(UITableView table) {
        table.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        table.layout(0, 0, 480, table.getMeasuredHeight());
        return find(table, UITableViewCell.class);
    }

    /** Taps the table row showing this title. */
    public static void tapRow(UITableView table, CharSequence title) {
        for (UITableViewCell row : rows(table)) {
            if (shows(row, title)) {
                row.performClick();
                AppHost.idle(300);
                return;
            }
        }
        throw new AssertionError("no row \"" + title + "\"");
    }

    public static View dialogView() {
        Dialog dialog = AppHost.latestDialog();
        return dialog.getWindow().getDecorView();
    }

    /** In the open picker, turns the wheels to these rows and taps OK. */
    public static void pick(int... rows) {
        View picker = dialogView();
        List<NumberPicker> wheels = find(picker, NumberPicker.class);
        for (int i = 0; i < rows.length; i++) {
            wheels.get(i).setValue(rows[i]);
        }
        tap(picker, picker.getContext().getString(android.R.string.ok));
    }

    /** The rows the open picker's wheels stand at. */
    public static int[] wheels() {
        List<NumberPicker> wheels = find(dialogView(), NumberPicker.class);
        int[] rows = new int[wheels.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = wheels.get(i).getValue();
        }
        return rows;
    }

    /** The payload of the last user-info write (03 81) whose block is {@code type}, or null. */
    public static byte[] userBlock(FakeWatch watch, int type) {
        byte[] found = null;
        for (byte[] frame : watch.received) {
            if (frame[0] == 0x03 && (frame[1] & 0xFF) == 0x81 && frame.length > 4 && frame[4] == type) {
                found = Arrays.copyOfRange(frame, 4, frame.length);
            }
        }
        return found;
    }
}

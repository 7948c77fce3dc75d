package com.talroria.shenzhenair;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talroria.shenzhenair.vi.LoginActivity;
import com.talroria.shenzhenair.vi.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start as a user runs it, with Robolectric as the host and the sample controller file:
 * signs in as zhangsan and prints what the home and me tabs show.
 * Run: mvn -q test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    private static void print(String title, View view) {
        StringBuilder shown = new StringBuilder();
        collect(view, shown);
        System.out.println("== " + title + " ==" + shown);
    }

    private static void collect(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    @Test
    public void signInAndShowTheTabs() {
        App.freshProcess();
        LoginActivity login = App.signIn("zhangsan", "123456");
        TabActivity tab = App.start(TabActivity.class, shadowOf(login).getNextStartedActivity());
        print("home", tab.findViewById(R.id.tab_content));
        tab.rb_user.performClick();
        App.idle();
        print("me", tab.findViewById(R.id.tab_content));
    }
}

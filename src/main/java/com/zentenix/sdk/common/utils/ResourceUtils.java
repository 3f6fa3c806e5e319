package com.zentenix.sdk.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

/**
 * Finds resources by their "R.type.name" text in the application's package.
 */
public class ResourceUtils {
    private static final String STRING_PREFIX = "R.string.";

    /** The id of "R.type.name", 0 when there is none. */
    public static int getResourceID(Context ctx, String name) {
        if (name == null || !name.startsWith("R.")) {
            return 0;
        }
        int dot = name.indexOf('.', 2);
        if (dot < 0) {
            return 0;
        }
        return ctx.getResources().getIdentifier(name.substring(dot + 1), name.substring(2, dot), ctx.getPackageName());
    }

    public static <T extends View> T getViewByParent(View parent, String idName) {
        return parent.findViewById(getResourceID(parent.getContext(), idName));
    }

    /** The text of "R.string.name", "" when there is none. */
    public static String getString(Context ctx, String name) {
        int id = getResourceID(ctx, name);
        return id == 0 ? "" : ctx.getString(id);
    }

    public static Drawable getDrawable(Context ctx, String name) {
        return ContextCompat.getDrawable(ctx, getResourceID(ctx, name));
    }

    public static int getColor(Context ctx, String name) {
        return ContextCompat.getColor(ctx, getResourceID(ctx, name));
    }

    /**
     * Shows a short Toast of "R.string.name", or of the text itself when it names no string.
     * May be called from any thread.
     */
    public static void showTip(Context ctx, String nameOrText) {
        final Context app = ctx.getApplicationContext();
        String text = nameOrText;
        if (nameOrText != null && nameOrText.startsWith(STRING_PREFIX)) {
            int id = getResourceID(ctx, nameOrText);
            if (id != 0) {
                text = ctx.getString(id);
            }
        }
        final String tip = text;
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Runs r on the main thread: at once when called there, else posted to the main looper. */
    public static void runOnUIThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        new Handler(Looper.getMainLooper()).post(r);
    }
}

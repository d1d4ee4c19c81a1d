package com.zenvifen.formulas;

import android.Manifest;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.zenvifen.formulas.util.Constant;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.mathformulas.MainActivity;
import com.zenvifen.pf.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh start (the app's static state and folder as on a new install),
 * the app's background tasks run at once, and the WebView with the page's bridge.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshInstall() {
        BaseFragmentActivity.mPosition = 0;
        BaseFragmentActivity.isInitLanguage = false;
        Constant.LanguageCode = "en";
        Constant.IsTablet = -1;
        MainActivity.mLanguageCode = "";
        delete(new File(Utils.createDirIfNotExists("")));
        // The app's AsyncTasks run on the thread that starts them, so each step of a test is
        // finished when it returns and the main looper has run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Runs the main looper until what is due has run; AsyncTasks run at once (see freshInstall). */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    protected static WebView webView(FragmentActivity activity) {
        return (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    protected static String lastUrl(FragmentActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** Calls the page's bridge, HtmlViewer, as the page's script would: on a thread of its own. */
    protected static void callPage(FragmentActivity activity, String method, String argument) {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("HtmlViewer");
        Throwable[] failure = {null};
        Thread bridgeThread = new Thread(() -> {
            try {
                Method m = bridge.getClass().getMethod(method, String.class);
                m.setAccessible(true);
                m.invoke(bridge, argument);
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        bridgeThread.start();
        try {
            bridgeThread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** Calls the page's bridge, then lets the main thread run what the call left for it. */
    protected static void page(FragmentActivity activity, String method, String argument) {
        callPage(activity, method, argument);
        settle();
    }
}

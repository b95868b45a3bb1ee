/*
 * Hosts a transparent WebView that loads a bundled HTML page and drives it with JavaScript calls
 * built from Java arguments, escaped where they are strings and posted to the UI thread. The page
 * calls back through the AndroidCoverView bridge, whose methods pass events on to the event
 * listener under eventLock. When loading first reaches 100%, the view becomes ready, and the view
 * listener hears of it either then or when it is set later, both under readyLock.
 */
package com.jalrilio.mdk.cover;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalrilio.mdk.adele.Adele;
import com.jalrilio.mdk.adele.Logger;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A webview used to load and animate covers.
 * 
 */
public class CoverWebView extends WebView implements CoverView {

    private static final Logger LOG = Adele.getLogger("cover-web-view");

    /**
     * Guarded by readyLock together with ready; ready only ever changes from false to true.
     */
    private CoverViewListener viewListener;
    private boolean ready = false;
    private final Object readyLock = new Object();

    /**
     * Guarded by eventLock, because the bridge methods run on a WebView thread while
     * setCoverEventListener may be called from another.
     */
    private CoverEventListener eventListener;
    private final Object eventLock = new Object();

    /**
     * Sent with the splash scripts and read when each command is built, so a change affects only
     * later calls.
     */
    private double sizeRatio = 0.9;

    private CookieManager cookieManager;

    public CoverWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(Color.TRANSPARENT);
        // Exposes this object to page scripts as window.AndroidCoverView; only methods marked
        // @JavascriptInterface can be called from JavaScript.
        addJavascriptInterface(this, "AndroidCoverView");
        getSettings().setAllowContentAccess(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setBlockNetworkLoads(false);
        getSettings().setJavaScriptEnabled(true);

        setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        // On older API levels CookieSyncManager must exist before use; setCookie calls sync() on
        // this instance.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // setAcceptThirdPartyCookies exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }

        LOG.i("progress - before");

        setWebChromeClient(new WebChromeClient() {
                    @Override
                    public final void onProgressChanged(WebView view, int progress) {
                        LOG.i("progress=%d", progress);
                        // Progress can report 100 more than once; the ready check under readyLock
                        // notifies the listener at most once from here.
                        if (progress == 100) {
                            synchronized (readyLock) {
                                if (!ready) {
                                    ready = true;
                                    if (viewListener != null) {
                                        viewListener.onCoverViewReady();
                                    }
                                }
                            }
                        }
                    }
                });

        // The script commands below call functions defined by this page; isReady and
        // onCoverViewReady tell when it has loaded.
        loadUrl("file:///android_asset/container.html");
    }

    /**
     * Called by page JavaScript; the listener runs on the bridge thread with eventLock held, so a
     * concurrent setCoverEventListener waits until it returns.
     */
    @JavascriptInterface
    public void onCoverInteraction(final String id, final String payload) {
        synchronized (eventLock) {
            if (eventListener != null) {
               eventListener.onInteraction(id, payload);
            }
        }
    }

    @JavascriptInterface
    public void onCoverInitialized(final String id) {
        synchronized (eventLock) {
            if (eventListener != null) {
               eventListener.onCoverInitialized(id);
            }
        }
    }

    @JavascriptInterface
    public void onCoverReady(final String id) {
        synchronized (eventLock) {
            if (eventListener != null) {
               eventListener.onCoverReady(id);
            }
        }
    }

    @Override
    public void setCoverViewListener(CoverViewListener listener) {
        synchronized (readyLock) {
            viewListener = listener;
            // A listener set after the page is ready is notified at once; sharing readyLock with
            // the progress callback means it is notified exactly once.
            if (listener != null && ready) {
                viewListener.onCoverViewReady();
            }
        }
    }

    @Override
    public void setCoverEventListener(CoverEventListener listener) {
        synchronized (eventLock) {
            eventListener = listener;
        }
    }

    /**
     * evaluateJavascript must run on the UI thread, so the script is posted there, and posted
     * scripts run in call order.
     */
    private void runScript(final String script) {
        post(new Runnable() {
        	@Override
        	public void run() {
        		evaluateJavascript(script, null);
        	}
        });
    }

    /**
     * Needs at least nine entries or it throws ArrayIndexOutOfBoundsException; extra entries are
     * ignored. Example: {1,0,0,0,1,0,0,0,1} gives [1.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,1.0].
     */
    private static String toJsArray(double[] matrix) {
        String values = "[";
        for (int i = 0; i < 8; ++i) {
            values += matrix[i] + ",";
        }
        return values + matrix[8] + "]";
    }

    @Override
    public void setDefaultCoverGeometry(double x, double y, double w, double h) {
        String command = "setDefaultCoverGeometry(" + x + ", " + y + ", " + w + ", " + h + ");";
        runScript(command);
    }

    @Override
    public void setLoader(String method) {
        // escapeJavaScript escapes quotes and backslashes so the value stays inside the
        // single-quoted literal; a null argument appears as the text null.
        String command = "setLoader('" + StringEscapeUtils.escapeJavaScript(method) + "');";
        runScript(command);
    }

    @Override
    public void closeAll() {
        String command = "closeAll();";
        runScript(command);
    }

    @Override
    public void initCoverInSplash(String id) {
        String command = "initCoverInSplash('" + StringEscapeUtils.escapeJavaScript(id) + "', " + sizeRatio + ");";
        runScript(command);

        // Fires as soon as the command is queued, before the page has run it.
        synchronized (eventLock) {
            if (eventListener != null) {
                eventListener.onCoverCreated(id);
            }
        }
    }

    @Override
    public void initCoverOnBleam(String id, double[] matrix) {
        String command = "initCoverOnBleam('" + StringEscapeUtils.escapeJavaScript(id) + "', " + toJsArray(matrix) + ");";
        runScript(command);

        synchronized (eventLock) {
            if (eventListener != null) {
                eventListener.onCoverCreated(id);
            }
        }
    }

    @Override
    public void hideCover(String id) {
        String command = "hideCover('" + StringEscapeUtils.escapeJavaScript(id) + "');";
        runScript(command);
    }

    @Override
    public void setCoverInSplash(String id, int compoId) {
        String command = "setCoverInSplash('" + StringEscapeUtils.escapeJavaScript(id) + "', " + sizeRatio + ", " + compoId + ");";
        runScript(command);
    }

    @Override
    public void setCoverHomography(String id, double[] matrix, int compoId) {
        String command = "setCoverHomography('" + StringEscapeUtils.escapeJavaScript(id) + "', " + toJsArray(matrix) + ", " + compoId + ");";
        runScript(command);
    }

    @Override
    public void setCoverContent(String id, String title, String authors, String thumbHref, String url) {
        final StringBuilder sb = new StringBuilder();
        sb.append("setCoverContent('");
        sb.append(StringEscapeUtils.escapeJavaScript(id));
        sb.append("', '");
        sb.append(StringEscapeUtils.escapeJavaScript(title));
        sb.append("', '");
        sb.append(StringEscapeUtils.escapeJavaScript(authors));
        sb.append("','");
        sb.append(StringEscapeUtils.escapeJavaScript(thumbHref));
        sb.append("', '");
        sb.append(StringEscapeUtils.escapeJavaScript(url));
        sb.append("');");

        post(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(sb.toString(), null);
			}
		});
    }
    
    @Override
    public void setCoverSizeRatio(double sizeRatio) {
        this.sizeRatio = sizeRatio;
    }

    @Override
    public void setCookie(String name, String value) {
        // CookieManager.setCookie takes a URL and a cookie string, so name acts as the URL the
        // value applies to; sync() then flushes cookies on older API levels.
        cookieManager.setCookie(name, value);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

}

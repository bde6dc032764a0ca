package com.example.Tobaccoprinter.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;

public class TaobaoLinkHandler {
    /**
     * Probed in array order by isTaobaoInstalled; the first installed one ends the search.
     */
    public static final String[] TAOBAO_PACKAGES = {"com.taobao.taobao", "com.taobao.mobile.dipei", "com.taobao.litetao"};
    public Context context;

    public TaobaoLinkHandler(Context context) {
        this.context = context;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, so that
     * exception is the "not found" signal and the loop goes on to the next name.
     */
    public final boolean isTaobaoInstalled() {
        PackageManager packageManager = this.context.getPackageManager();
        for (String str : TAOBAO_PACKAGES) {
            try {
                packageManager.getPackageInfo(str, 1);
                Log.d("TaobaoLinkHandler", "Found Taobao app with package: " + str);
                return true;
            } catch (PackageManager.NameNotFoundException unused) {
            }
        }
        Log.d("TaobaoLinkHandler", "No Taobao app found, tried packages: " + Arrays.toString(TAOBAO_PACKAGES));
        return false;
    }

    public final void openWithTaobaoApp(String str) {
        Log.d("TaobaoLinkHandler", "openWithTaobaoApp: " + str);
        try {
            String schemeUrl = str;
            // Links already using the scheme are launched as they are; any other link must contain
            // both "item.htm" and "id=" to be rewritten, or it goes to the browser.
            if (!str.startsWith("taobao://")) {
                if (str.contains("item.htm") && str.contains("id=")) {
                    String str2 = null;
                    try {
                        // Takes the text after the first "id=" up to the next "&": for
                        // "...item.htm?id=123&spm=x" the substring after the match is "123&spm=x",
                        // which is cut to "123".
                        int indexOf = str.indexOf("id=");
                        if (indexOf != -1) {
                            str2 = str.substring(indexOf + 3);
                            int indexOf2 = str2.indexOf("&");
                            if (indexOf2 != -1) {
                                str2 = str2.substring(0, indexOf2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        str2 = null;
                    }
                    Log.d("TaobaoLinkHandler", "Extracted item ID: " + str2);
                    if (str2 != null) {
                        schemeUrl = "taobao://item.taobao.com/item.htm?id=" + str2;
                    } else {
                        Log.w("TaobaoLinkHandler", "Failed to extract item ID, using browser");
                        openInBrowser(str);
                        return;
                    }
                } else {
                    Log.w("TaobaoLinkHandler", "Not a standard Taobao link, using browser");
                    openInBrowser(str);
                    return;
                }
            }
            Log.d("TaobaoLinkHandler", "Opening with Taobao scheme: " + schemeUrl);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(schemeUrl));
            intent.addFlags(268435456);
            // Resolving first lets a missing handler fall back to the browser instead of
            // startActivity throwing.
            if (intent.resolveActivity(this.context.getPackageManager()) != null) {
                this.context.startActivity(intent);
                Log.d("TaobaoLinkHandler", "Taobao app launched successfully");
            } else {
                Log.w("TaobaoLinkHandler", "No app can handle taobao:// scheme, using browser");
                // The browser gets the caller's original link, not the rewritten scheme URL.
                openInBrowser(str);
            }
        } catch (Exception e2) {
            Log.e("TaobaoLinkHandler", "Error opening with Taobao app", e2);
            e2.printStackTrace();
            openInBrowser(str);
        }
    }

    public final void openInBrowser(String str) {
        Log.d("TaobaoLinkHandler", "openWithBrowser: " + str);
        try {
            if (str.startsWith("taobao://")) {
                if (str.startsWith("taobao://")) {
                    str = "https://" + str.substring(9);
                }
                Log.d("TaobaoLinkHandler", "Converted to browser URL: " + str);
            }
            // No resolve check here; if no activity can take the intent, startActivity throws and
            // the catch shows a toast.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
            intent.addFlags(268435456);
            this.context.startActivity(intent);
            Log.d("TaobaoLinkHandler", "Browser launched successfully");
        } catch (Exception e) {
            Log.e("TaobaoLinkHandler", "Error opening with browser", e);
            e.printStackTrace();
            Toast.makeText(this.context, "无法打开浏览器", 0).show();
        }
    }
}

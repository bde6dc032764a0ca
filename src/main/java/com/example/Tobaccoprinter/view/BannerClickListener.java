package com.example.Tobaccoprinter.view;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.example.Tobaccoprinter.adapter.BannerAdapter;
import com.example.Tobaccoprinter.model.BannerItem;
import com.example.Tobaccoprinter.utils.TaobaoLinkHandler;

public final class BannerClickListener implements BannerAdapter.OnBannerClickListener {
    public final BannerCarouselView carouselView;

    public BannerClickListener(BannerCarouselView bannerCarouselView) {
        this.carouselView = bannerCarouselView;
    }

    @Override
    public final void onBannerClick(BannerItem bannerItem, int position) {
        BannerCarouselView carouselView = this.carouselView;
        // The position is used only in this log line.
        Log.d("BannerCarouselView", "handleBannerClick called - position: " + position);
        if (bannerItem == null) {
            Log.w("BannerCarouselView", "BannerItem is null");
            return;
        }

        // A null or empty URL skips the whole block and falls through to the warning at the end.
        String str = bannerItem.getTargetUrl();
        Log.d("BannerCarouselView", "Target URL: " + str);
        if (str != null) {
            if (!str.isEmpty()) {
                // Opens the link in the Taobao app when one can handle it, otherwise in the browser
                TaobaoLinkHandler taobaoLinkHandler = carouselView.linkHandler;
                Log.d("TaobaoLinkHandler", "openTaobaoLink called with URL: " + str);
                if (str.isEmpty()) {
                    Log.w("TaobaoLinkHandler", "URL is null or empty");
                    Toast.makeText(taobaoLinkHandler.context, "链接地址无效", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    boolean z;
                    boolean canHandle;
                    // Detection has two stages: the package-name probe first, then a scheme probe
                    // only if no known package was found.
                    z = taobaoLinkHandler.isTaobaoInstalled();
                    Log.d("TaobaoLinkHandler", "Taobao app installed: " + z);
                    if (!z) {
                        Log.d("TaobaoLinkHandler", "Trying alternative detection method...");
                        try {
                            // Probing the bare scheme also finds handlers whose package isn't in
                            // TAOBAO_PACKAGES; a failure during the probe counts as "no handler".
                            canHandle = new Intent("android.intent.action.VIEW", Uri.parse("taobao://"))
                                    .resolveActivity(taobaoLinkHandler.context.getPackageManager()) != null;
                        } catch (Exception e) {
                            Log.e("TaobaoLinkHandler", "Error checking taobao scheme handler", e);
                            canHandle = false;
                        }
                        if (canHandle) {
                            Log.d("TaobaoLinkHandler", "Found app that can handle taobao:// scheme");
                            z = true;
                        }
                    }
                    if (z) {
                        taobaoLinkHandler.openWithTaobaoApp(str);
                        return;
                    } else {
                        taobaoLinkHandler.openInBrowser(str);
                        return;
                    }
                } catch (Exception e2) {
                    Log.e("TaobaoLinkHandler", "Error opening link", e2);
                    e2.printStackTrace();
                    Toast.makeText(taobaoLinkHandler.context, "无法打开链接，请检查网络或安装淘宝App", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        Log.w("BannerCarouselView", "Target URL is null or empty");
    }
}

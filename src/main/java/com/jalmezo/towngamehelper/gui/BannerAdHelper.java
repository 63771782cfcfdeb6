package com.jalmezo.towngamehelper.gui;

import android.app.Activity;
import android.view.View;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

/**
 * Класс для автоматического показа и прятания рекламы из StartApp
 */
public final class BannerAdHelper
{
    private Banner banner = null;       /**< указатель на панельку с рекламой */
    private StartAppAd startAppAd;    /**< класс для выполнение методов интернет рекламы */
    /**
     * Конструктор - найти в view и создать
     * @param view          view, в котором находится StartApp рекламный банер
     * @param activity      указатель на активити, в которой создаем банер
     */
    public BannerAdHelper(View view, Activity activity)
    {
        // The banner is optional in the layout. Without it, startAppAd stays null and onPause and
        // onResume do nothing.
        banner = (Banner)view.findViewById(R.id.startAppBanner);
        if (banner != null)
            if (AppSettings.isAdShown(activity))
                hideBanner();
            else
            {
                startAppAd = new StartAppAd(activity);
                banner.setBannerListener(new BannerListener()
                {
                    @Override
                    public void onReceiveAd(View arg0)
                    {              // фиксируем событие об успешном получении рекламы
                        // Success and failure are only tracked as events; the banner is not hidden
                        // on failure.
                        TGHApplication.trackEventFromResource(R.string.event_receive_ad);
                        String TAG = getClass().getName();
                    }
                    @Override
                    public void onFailedToReceiveAd(View arg0)
                    {              // фиксируем событие о неудачном получении рекламы
                        TGHApplication.trackEventFromResource(R.string.event_failed_receive_ad);
                        String TAG = getClass().getName();
                    }
                    @Override
                    public void onClick(View arg0)
                    {
                        String TAG = getClass().getName();
                    }
                });
            }
    }

    /**
     * События из OnPause нужно передавать в startAppAd
     */
    public void onPause()
    {
        if (startAppAd != null)
            startAppAd.onPause();
    }

    /**
     * События из OnResume нужно передавать в startAppAd
     */
    public void onResume()
    {
        if (startAppAd != null)
            startAppAd.onResume();
    }

    /**
     * Спрятать банер и отключить межстраничную рекламу и заставку StartApp
     */
    public void hideBanner()
    {
        // Runs only once: banner is nulled, so later calls do nothing. The two disable calls are
        // static and act beyond this banner.
        if (null != banner)
        {
            banner.hideBanner();
            banner.setVisibility(View.GONE);
            banner = null;
            startAppAd = null;
            StartAppAd.disableAutoInterstitial();
            StartAppAd.disableSplash();
        }
    }
}

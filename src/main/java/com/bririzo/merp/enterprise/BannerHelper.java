/*
 * Keeps one process-wide list of banners, filled from a BannersResponse through loadBanners and
 * handed out by getNextBanner in round-robin order or by getRandomBanner. Each load appends to the
 * list without clearing it.
 */
package com.bririzo.merp.enterprise;

import com.bririzo.merp.enterprise.dto.response.BannerData;
import com.bririzo.merp.enterprise.dto.response.BannersResponse;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shared banners configuration holder
 */
public class BannerHelper {
    private static final BannerHelper SHARED_INSTANCE = new BannerHelper();

    private List<BannerData> mBanners = new ArrayList<>();
    private int mActiveBanner;

    private BannerHelper() {
    }

    public static BannerHelper shared() {
        return SHARED_INSTANCE;
    }

    public void loadBanners(BannersResponse response) {
        if (response != null && !ValueHelper.isEmpty(response.getBanners())) {
            mBanners.addAll(response.getBanners());
        }
    }

    @Deprecated
    public BannerData getRandomBanner() {
        Random random = new Random(System.nanoTime());
        if (ValueHelper.isEmpty(mBanners)) {
            return null;
        }

        return mBanners.get(random.nextInt(mBanners.size()));
    }

    public BannerData getNextBanner() {
        if (ValueHelper.isEmpty(mBanners)) {
            return null;
        }
        // The index is advanced before it is read, so with three banners and a starting index of
        // 0, calls return positions 1, 2, 0, 1 in turn; the modulo keeps the index inside the
        // list.
        mActiveBanner = ++mActiveBanner % mBanners.size();
        return mBanners.get(mActiveBanner);
    }

    public boolean haveBanners() {
        return !ValueHelper.isEmpty(mBanners);
    }
}

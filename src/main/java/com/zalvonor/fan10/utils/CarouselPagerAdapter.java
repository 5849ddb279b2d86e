package com.zalvonor.fan10.utils;

/**
 * Type of TutorialDialogFragment's unused "adapter" field; the tutorial pages there come from its
 * own pager adapter, so nothing of this class is called.
 */
public class CarouselPagerAdapter {
}

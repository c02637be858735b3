package com.lorvibex.fuse;

public class AdNetworks {
	// Network ids: AdMob 1, MobFox 3, Greystripe 4, Millennial 5, Torroza 9, MoPub 10, InMobi 11
	public static final int[] DEFAULT_AD_PRIORITY_LIST = { 9, 10, 5, 3, 1, 4, 11 };
}

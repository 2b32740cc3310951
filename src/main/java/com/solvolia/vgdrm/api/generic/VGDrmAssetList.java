package com.solvolia.vgdrm.api.generic;

/**
 * A page of assets, read one by one with {@link #next()}.
 */
public final class VGDrmAssetList {

	private final VGDrmAsset[] assets;
	/**
	 * The array is not copied. next() walks it once and there is no rewind.
	 */
	private int position = 0;

	public VGDrmAssetList(VGDrmAsset[] assets) {
		this.assets = assets;
	}

	/**
	 * @return the next asset, or null after the last one
	 */
	public VGDrmAsset next() {
		if (position >= assets.length) {
			return null;
		}
		return assets[position++];
	}
}

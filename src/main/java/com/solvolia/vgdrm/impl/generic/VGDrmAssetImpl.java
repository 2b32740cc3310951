/*
 * Wraps one asset held by the native layer behind a long handle. Each getter passes that handle to
 * a matching native call and returns its result, with a few values changed on the way: expiry time
 * is divided down to minutes, a metadata status is turned into exceptions, and the source-type int
 * is mapped to the enum. The native asset is released in finalize when the wrapper is collected.
 */
package com.solvolia.vgdrm.impl.generic;

import com.solvolia.vgdrm.api.generic.VGDrmAsset;
import com.solvolia.vgdrm.api.generic.VGDrmRuntimeException;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.api.generic.VGDrmStatusCodes;

public class VGDrmAssetImpl implements VGDrmAsset{
	/**
	 * the native handle
	 */
	protected final long nativeHandle;
	
	public static final long INVALID_ASSET_HANDLE = 0;
	
	@SuppressWarnings("unused")
	private static final String CLASS_NAME = VGDrmAssetImpl.class.getSimpleName();

	
	/**
	 * The handle is stored without a check; because finalize destroys it, this object takes
	 * ownership of the handle.
	 */
	public VGDrmAssetImpl(final long handle) {
		this.nativeHandle = handle;
	}

	
	@Override
	public String getAssetId() {
		return natGetAssetId(this.nativeHandle);
	}

	@Override
	public long getRecordId() {
		return natGetRecordId(this.nativeHandle);
	}
	
	@Override
	public long getDuration() {
		return natGetDuration(this.nativeHandle);
	}

	@Override
	public String getExpirationDate() {
		return natExpirationDate(this.nativeHandle);
	}
	
	@Override
	public int getTimeLeftToExpirationMinutes() {
		// Integer division by 60 truncates, so a native value of 179 gives 2 and anything below 60
		// gives 0.
		return (natGetTimeLeftToExpiry(this.nativeHandle)/60);
	}

	@Override
	public String getContentQuality() {
		return natGetContentQuality(this.nativeHandle);
	}
	
	@Override
	public void setCustomMetadataJSON(String stringMetadata) throws VGDrmRuntimeException {
		int nativeResult = natSetCustomMetadataJSON(this.nativeHandle, stringMetadata) ;
		// The invalid-JSON status is passed on with its own code; 0 is success.
		if(nativeResult == VGDrmStatusCodes.VGDRM_STATUS_INVALID_JSON_FORMAT){
			throw new VGDrmRuntimeException(VGDrmStatusCodes.VGDRM_STATUS_INVALID_JSON_FORMAT, "The metadata format is invalid");
		}
		else if(nativeResult != 0){
			// Any other non-zero status is reported under this fixed code as a missing asset,
			// whatever the native code was.
			throw new VGDrmRuntimeException(-32505340, "The VGDrmAsset object does no longer exist");
		}
	}

	
	@Override
	public String getCustomMetadataJSON() {
		return natGetCustomMetadataJSON(this.nativeHandle);
	}



	@Override
	public String getCustomMetadataByPropertyName(String propertyName) {
		return natGetCustomMetadataByPropertyName(this.nativeHandle, propertyName);
	}

	@Override
	public String getDomainId() {
		return natGetHomeDomainId(this.nativeHandle);
	}

	@Override
	public VGDrmSourceType getSourceType() {
		// LOCAL is the default, so any native value other than 0, 1 or 2, for example 3, maps to
		// VGDRM_SOURCE_TYPE_LOCAL.
		VGDrmSourceType type = VGDrmSourceType.VGDRM_SOURCE_TYPE_LOCAL;
		int native_type = natGetSourceType(this.nativeHandle);
		if(native_type == 0){
			type = VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS;
		}
		else if(native_type == 1){
			type = VGDrmSourceType.VGDRM_SOURCE_TYPE_HOMENETWORK_DLNA;
		}
		else if(native_type == 2){
			type = VGDrmSourceType.VGDRM_SOURCE_TYPE_HOMENETWORK_DIRECT;
		}
		return type;
	}
	
	public void finalize() {
		// Runs when the garbage collector finalizes this object and frees the native asset; the
		// handle must not be used afterwards.
		natDestroyAsset(nativeHandle);
	}
	
	public String toString(){
		// Makes two native calls, so it reads the current asset id and record id each time.
		return  "handle:  " + this.nativeHandle + "  Asset id:" + natGetAssetId(this.nativeHandle) + "  record id: " + natGetRecordId(this.nativeHandle);
	}
	
	/**
	 * The parameter is VGDrmAsset, not Object, so this overloads equals and is chosen only where
	 * the argument's static type is VGDrmAsset. Two assets count as equal when their record ids
	 * match.
	 */
	public boolean equals(VGDrmAsset asset){
		return (asset.getRecordId()==this.getRecordId());
	}

	
	/*
	 |-------------------------------------------
	 | N A T I V E   M E T H O D S
	 |-------------------------------------------
	 */
	private   native void  natDestroyAsset(final long entityHandle);
	private   native String natGetAssetId(final long entityHandle);
	private   native long   natGetRecordId(final long entityHandle);
	private   native long	natGetDuration(final long entityHandle);
	private   native String natExpirationDate(final long entityHandle);
	private   native int    natGetTimeLeftToExpiry(final long entityHandle);
	private   native String natGetContentQuality(final long entityHandle);
	private   native int natSetCustomMetadataJSON(long entityHandle,final String metadatas);
	private   native String natGetCustomMetadataJSON(long entityHandle);
	private   native String natGetCustomMetadataByPropertyName(long entityHandle, final String propName);
	private   native String natGetHomeDomainId(long entityHandle);
	private   native int natGetSourceType(long entityHandle);

}

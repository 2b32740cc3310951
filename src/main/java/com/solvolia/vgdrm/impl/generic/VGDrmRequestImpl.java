/*
 * Base class for requests that live in the native layer. The constructor asks the native layer to
 * create a request for a source type and keeps the returned record id. Later setters address the
 * native request by that id.
 */
package com.solvolia.vgdrm.impl.generic;

import com.solvolia.vgdrm.api.generic.VGDrmProtectionType;
import com.solvolia.vgdrm.api.generic.VGDrmRequest;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;

public abstract class VGDrmRequestImpl implements VGDrmRequest {
	private static final String CLASS_NAME = VGDrmRequestImpl.class.getSimpleName();
	
	protected long recordId;
	
	protected VGDrmRequestImpl(final VGDrmSourceType sourceType) {
		// A one-element array serves as the out parameter that the native call fills.
		long[] tmpRecordId = new long[1];
		int nativeResult = natCreateRequest(sourceType.getValue(), tmpRecordId);
		// Any non-zero status leaves recordId at 0, and getRecodId returning 0 is the only sign of
		// failure.
		if (nativeResult != 0) { // create an invalid request
			this.recordId = 0;
		} else {
			this.recordId = tmpRecordId[0];
		}
	}
	
	@Override
	public void setProtectionType(VGDrmProtectionType protectionType) {
		// Sends the protection type's int value for this record id.
		natSetProtectionType(this.recordId, protectionType.getValue());
	}
	
	public long getRecodId() {
        return this.recordId;
	}
	
	/*
	 |-------------------------------------------
	 | N A T I V E   M E T H O D S
	 |-------------------------------------------
	 */
	private native int  natCreateRequest(final int sourceType, long[] out_requestRecordId);
	protected native int natSetProtectionType(final long recordId, final int protectionType);
	
}

package lorrevel.musictrans.license;

/**
 * What a successful license validation returns, handed on to the native library.
 */
public final class LicenseInfo {
	private final String groupId;
	/**
	 * LicenseTask parses this number from the trimmed text, so leading zeros in the key code are
	 * lost.
	 */
	private final long keyCode;
	private final String hash;

	public LicenseInfo(String groupId, long keyCode, String hash) {
		this.groupId = groupId;
		this.keyCode = keyCode;
		this.hash = hash;
	}

	public String getGroupId() {
		return groupId;
	}

	public long getKeyCode() {
		return keyCode;
	}

	public String getHash() {
		return hash;
	}
}

package lorrevel.musictrans;

/**
 * Receives progress of a long job; returning false asks the caller to stop.
 */
public interface ProgressCallback {
	/**
	 * offset and total are in the caller's unit, e.g. bytes read or samples played.
	 */
	boolean onProgress(long offset, long total);
}

/*
 * Binds DSP functions (setup, block processing, voice removal, panning, equalizer, spectrum, level
 * and preamp) and two license calls to a native library. The static block loads that library when
 * the class is first used, so every native method is linked before it runs.
 */
package lorrevel.musictrans;

public class NativeInterface {
	static {
		boolean is64bit = System.getProperty("sun.arch.data.model").equals("64");
		
		// A 64-bit JVM loads musictrans64 and any other loads musictrans; System.loadLibrary maps
		// the name to the platform's file name.
		String dllName = "musictrans" + (is64bit ? "64" : ""); 
		System.loadLibrary(dllName);
	}
	
	public static native void dspInit(int frequency, int channels, int maxBlockSize, int downsampling);
	public static native void dspProcess(short[] data, int off, int len, float volume);
	public static native void dspVoiceRemovalEnable(int enable);
	public static native void dspVoiceRemovalAmount(float amount);
	public static native void dspVoiceRemovalFilter(double a[], double b[], int filterOrder, int center);
	public static native void dspPanning(boolean removeLeft, boolean removeRight, int frequency);
	public static native void dspEQSetBands(float[] bandLevels);
	public static native void dspEQEnable(int enable);
	public static native void dspGetSpectrum(float[] spectrum, int frequency);
	public static native float dspGetMaxLevel();
	public static native void dspSetPreamp(float preamp);
	
	public static native void licGetCustomSalt(byte[] output);
	public static native void licSetCustomLicenseInfo(String groupId, long keyCode, String hash);

}

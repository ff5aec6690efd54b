/*
 * Operations that panels and helper classes call on the main window: play, pause and stop,
 * seeking, volume and tempo, opening files, the recent-file list and the license dialog;
 * MainWindow implements it.
 */
package lorrevel.musictrans;

import java.util.List;

import lorrevel.musictrans.audio.AudioEngine;
import lorrevel.musictrans.audio.AudioFile;
import lorrevel.musictrans.audio.Transcoder;

public interface MainController {
	void startPlayback();
	void stopPlayback();
	AudioEngine getTimer();
	Transcoder getTranscoder();
	void seekTo(int msec);
	void setVolume(int volume);
	void setTempo(int tempo);
	void refreshViews();
	int getFrequency();
	int getChannels();
	AudioFile getAudioFile();
	boolean isLicenseFault();
	boolean isLicenseChecked();
	void openFile(String fileName);
	void addRecent(AudioFile audioFile);
	void showLicenseDialog(boolean checkAfterClosing);
	/**
	 * Raw List; MainWindow fills it with AudioFile objects.
	 */
	List getRecentFiles();
	void releaseTranscoder();

}

/*
 * Builds and runs a modal voice removal window: an on/off toggle, a gain slider, and a bandpass
 * section with a preset combo and low-cut and high-cut sliders. The dialog object keeps gain, cut
 * values, preset index and the on/off flag across openings and puts them back into new widgets on
 * each open(). FilterSliderListener, PresetComboListener and VoiceToggleListener read and write
 * its package-private fields and call setLowCut, setHighCut and setVoiceRemoval, which push values
 * to the audio engine only when the player has one.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import lorrevel.core.swt.ImageAsset;
import lorrevel.core.swt.SwtUtils;
import lorrevel.core.swt.widgets.ComboBox;
import lorrevel.core.swt.widgets.Slider;
import lorrevel.core.swt.widgets.ToggleButton;
import lorrevel.musictrans.MainController;
import lorrevel.musictrans.NativeInterface;
import lorrevel.musictrans.Theme;
import lorrevel.musictrans.audio.AudioEngine;

public final class VoiceRemovalDialog {

   private Shell shell;
   MainController player;
   /**
    * Kept even with no engine, so the toggle shows it on the next open.
    */
   private boolean voiceRemovalOn = false;
   private Label filterLabel;
   /**
    * Raw high-cut slider value; updateFilterLabel sends 100 minus it as the high-cut percent.
    */
   private int highCutValue = 0;
   private int lowCutValue = 0;
   int presetIndex = 0;
   Slider gainSlider;
   Slider lowCutSlider;
   Slider highCutSlider;
   private static final String[] GAIN_LABELS = new String[]{"0%", "25%", "50%", "75%", "100%"};
   private static final float[] GAIN_LEVELS = new float[]{0.0F, 0.25F, 0.5F, 0.75F, 1.0F};
   private static final String[] LOW_CUT_LABELS = new String[]{"10hz", "40hz", "160hz"};
   private static final float[] LOW_CUT_LEVELS = new float[]{0.0F, 0.5F, 1.0F};
   private static final String[] HIGH_CUT_LABELS = new String[]{"2.5khz", "7.2khz", "22khz"};
   private static final float[] HIGH_CUT_LEVELS = new float[]{0.0F, 0.5F, 1.0F};
   /**
    * One row per preset after "Custom": low and high fractions that PresetComboListener multiplies
    * by 50.
    */
   static final float[][] PRESET_BANDS = new float[][]{{0.0F, 0.0F}, {0.4F, 0.3F}, {0.5F, 0.2F}};
   /**
    * Must stay one entry longer than PRESET_BANDS, since index 0 has no row.
    */
   private static final String[] PRESET_NAMES = new String[]{"Custom", "Full", "Male Voice", "Female Voice"};
   /**
    * Gain slider value; FilterSliderListener sends it divided by 100, so the default 100 is a
    * factor of 1.0.
    */
   int gain = 100;

   public final void open(Shell parent) {
      this.shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
      this.shell.setText("Voice Removal");
      this.shell.setLayout(new GridLayout(1, false));
      this.shell.setBackground(SwtUtils.parseColor("#383838"));
      this.shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
      Composite content = new Composite(this.shell, SWT.NONE);
      SwtUtils.fillBoth(content);
      SwtUtils.setWidthHint(content, Theme.panelWidth);
      content.setLayout(new GridLayout(1, false));
      ToggleButton toggle = new ToggleButton(content, SWT.CHECK);
      toggle.setImage(ImageAsset.load("onoffbutton"));
      SwtUtils.setSizeHint(toggle, 55, 24);
      SwtUtils.setHorizontalAlignment(toggle, SWT.CENTER);
      toggle.setAlpha(240);
      this.gainSlider = new Slider(content, SWT.HORIZONTAL);
      this.gainSlider.setMaximum(100);
      SwtUtils.fillHorizontal(this.gainSlider);
      this.filterLabel = new Label(content, SWT.NONE);
      this.filterLabel.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, SWT.NORMAL));
      this.filterLabel.setText("Bandpass filter");
      this.filterLabel.setForeground(SwtUtils.parseColor("#C0C0C0"));
      SwtUtils.fillHorizontal(this.filterLabel);
      SwtUtils.setHorizontalAlignment(this.filterLabel, SWT.CENTER);
      ((GridData)this.filterLabel.getLayoutData()).verticalIndent = 20;
      Composite separator = new Composite(content, SWT.NONE);
      separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      ((GridData)separator.getLayoutData()).heightHint = 2;
      separator.setBackground(SwtUtils.parseColor("#808080"));
      Composite body = new Composite(content, SWT.NONE);
      SwtUtils.fillHorizontal(body);
      body.setLayout(new GridLayout(1, false));
      Composite presetRow = new Composite(body, SWT.NONE);
      presetRow.setLayout(new GridLayout(2, false));
      SwtUtils.fillHorizontal(presetRow);
      Label presetLabel = new Label(presetRow, SWT.NONE);
      presetLabel.setText("Preset:");
      presetLabel.setForeground(SwtUtils.parseColor("#C0C0C0"));
      presetLabel.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, SWT.NORMAL));
      ComboBox presetCombo = new ComboBox(presetRow);
      SwtUtils.fillHorizontal(presetCombo);
      Composite sliderRow = new Composite(body, SWT.NONE);
      SwtUtils.fillHorizontal(sliderRow);
      sliderRow.setLayout(new GridLayout(2, false));
      this.lowCutSlider = new Slider(sliderRow, SWT.HORIZONTAL);
      SwtUtils.fillHorizontal(this.lowCutSlider);
      this.highCutSlider = new Slider(sliderRow, SWT.HORIZONTAL);
      SwtUtils.fillHorizontal(this.highCutSlider);
      presetCombo.setItems(PRESET_NAMES);
      // Choosing a preset moves the low-cut and high-cut sliders, and those moves reach setLowCut
      // and setHighCut through the slider listener.
      presetCombo.addListener(SWT.Selection, new PresetComboListener(this, presetCombo));
      // One listener serves all three sliders and tells them apart by identity; it also selects
      // "Custom" on any change flagged as made by the user.
      FilterSliderListener sliderListener = new FilterSliderListener(this, presetCombo);
      this.gainSlider.addSliderListener(sliderListener);
      this.lowCutSlider.addSliderListener(sliderListener);
      this.highCutSlider.addSliderListener(sliderListener);
      this.highCutSlider.setInverted(true);
      this.gainSlider.setScale(GAIN_LABELS, GAIN_LEVELS);
      this.lowCutSlider.setScale(LOW_CUT_LABELS, LOW_CUT_LEVELS);
      this.highCutSlider.setScale(HIGH_CUT_LABELS, HIGH_CUT_LEVELS);
      SwtUtils.setHeightHint(this.gainSlider, this.gainSlider.getPreferredHeight());
      SwtUtils.setHeightHint(this.lowCutSlider, this.lowCutSlider.getPreferredHeight());
      SwtUtils.setHeightHint(this.highCutSlider, this.highCutSlider.getPreferredHeight());
      SwtUtils.setHeightHint(presetCombo, presetCombo.getPreferredHeight());
      toggle.setState(1, this.voiceRemovalOn);
      toggle.addSelectionHandler(new VoiceToggleListener(this, toggle));
      // Restores the saved state.
      this.gainSlider.setValue(this.gain, true, false);
      this.lowCutSlider.setValue(this.lowCutValue, true, false);
      this.highCutSlider.setValue(this.highCutValue, true, false);
      // Selected after the slider restores, so the saved index is what the combo ends on even if a
      // restore is flagged as a user change.
      presetCombo.select(this.presetIndex);
      this.shell.pack();
      SwtUtils.centerOnParent(this.shell);
      this.shell.open();
      SwtUtils.runEventLoop(this.shell);
   }

   /**
    * Stores the high-cut slider value and, when an engine exists, applies it and refreshes the
    * label.
    */
   protected final void setHighCut(int value) {
      this.highCutValue = value;
      this.updateFilterLabel();
   }

   /**
    * Same as setHighCut for the low cut, whose value goes to the engine unchanged.
    */
   protected final void setLowCut(int value) {
      this.lowCutValue = value;
      this.updateFilterLabel();
   }

   /**
    * Stores the flag always, sends it to the native layer only when the player has an engine, and
    * refreshes the views either way.
    */
   protected final void setVoiceRemoval(boolean on) {
      this.voiceRemovalOn = on;
      if (this.player.getTimer() != null) {
         NativeInterface.dspVoiceRemovalEnable(on? 1 : 0);
      }

      this.player.refreshViews();
   }

   /**
    * Sends both cut values to the engine on every call, then reads back the resulting frequencies
    * for the label; with no engine nothing changes, and before open() creates the label only the
    * engine is updated.
    */
   private void updateFilterLabel() {
      AudioEngine engine = this.player.getTimer();
      if (engine != null) {
         // Inverted here: a high-cut value of 0 sets the high cut to 100%, and 30 sets it to 70%.
         engine.setHighCutPercent(100 - this.highCutValue);
         engine.setLowCutPercent(this.lowCutValue);
         // The casts drop any fractional part of the frequencies.
         int low = (int)engine.getLowFrequency();
         int high = (int)engine.getHighFrequency();
         if (this.filterLabel != null) {
            // Example: low 40 and high 7200 give "Bandpass Filter: 40 - 7200".
            String text = "Bandpass Filter: {low} - {high}".replace("{low}", String.valueOf(low)).replace("{high}", String.valueOf(high));
            this.filterLabel.setText(text);
            // pack(true) resizes the label to fit the new text.
            this.filterLabel.pack(true);
         }
      }
   }

   public VoiceRemovalDialog(MainController player) {
      this.player = player;
   }

   public final boolean isVoiceRemovalOn() {
      return this.voiceRemovalOn;
   }
}

/*
 * Builds and runs a modal equalizer window with an on/off toggle, a preset combo, a preamp slider
 * beside a level meter, and ten band sliders with dB readouts. The dialog object keeps state
 * between openings: enabled, bandGains, presetIndex and preampValue are put back into fresh
 * widgets on each open(). The listener classes read and write its package-private fields, and
 * PreampSliderListener calls setPreamp. While the window is open, a background thread posts meter
 * refreshes until the shell is disposed.
 */
package lorrevel.musictrans.effects;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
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
import lorrevel.musictrans.audio.EqualizerPresets;
import lorrevel.musictrans.waveform.LevelMeterView;

public final class EqualizerDialog {

   /**
    * Tick text for the first band slider; applyBandGain gives -40, -20, 0 and +10 dB at slider
    * values 0, 40, 80 and 100, the steps these labels name.
    */
   private static String[] GAIN_LABELS = new String[]{"-40  ", "-20  ", "0  ", "+10  "};
   /**
    * Space-only labels at the same four levels, used by the other nine band sliders so the dB text
    * appears once.
    */
   private static String[] BLANK_LABELS = new String[]{"      ", "      ", "      ", "      "};
   private static float[] GAIN_LEVELS = new float[]{0.0F, 0.4F, 0.8F, 1.0F};
   private static String[] RANGE_LABELS = new String[]{"MIN", "0", "MAX"};
   private static float[] RANGE_LEVELS = new float[]{0.0F, 0.5F, 1.0F};
   private static String[] BAND_LABELS = new String[]{"30Hz", "62Hz", "125Hz", "250Hz", "500Hz", "1KHz", "2KHz", "4KHz", "8KHz", "15KHz"};
   /**
    * Static, so all instances share it and each open() overwrites it with that window's readouts;
    * applyBandGain writes into it.
    */
   static Label[] bandReadouts = new Label[10];
   boolean enabled = false;
   /**
    * Slider value per band; 80 is 0 dB in applyBandGain, so the defaults are flat.
    */
   int[] bandGains = new int[]{80, 80, 80, 80, 80, 80, 80, 80, 80, 80};
   /**
    * Combo index of the chosen preset; 0 is "Custom", so preset tables are read at presetIndex -
    * 1.
    */
   int presetIndex = 0;
   MainController player;
   private Label scaleLabel;
   private Slider preampSlider;
   /**
    * Linear factor derived by setPreamp; low slider values make it negative, so every send clamps
    * it to 0.
    */
   float preampGain = 1.0F;
   private int preampValue = 50;
   LevelMeterView meter;

   public final void open(Shell parent) {
      Shell dialogShell = new Shell(parent, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
      dialogShell.setText("Equalizer");
      dialogShell.setLayout(new GridLayout(1, false));
      dialogShell.setBackground(SwtUtils.parseColor("#383838"));
      dialogShell.setBackgroundMode(SWT.INHERIT_DEFAULT);
      Composite content = new Composite(dialogShell, SWT.NONE);
      SwtUtils.fillBoth(content);
      content.setLayout(new GridLayout(1, false));
      ToggleButton toggle = new ToggleButton(content, SWT.CHECK);
      toggle.setImage(ImageAsset.load("onoffbutton"));
      SwtUtils.setSizeHint(toggle, 55, 24);
      toggle.setAlpha(240);
      SwtUtils.setHorizontalAlignment(toggle, SWT.CENTER);
      Composite presetRow = new Composite(content, SWT.NONE);
      SwtUtils.fillHorizontal(presetRow);
      presetRow.setLayout(new GridLayout(2, false));
      Label presetLabel = new Label(presetRow, SWT.NONE);
      presetLabel.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, SWT.NORMAL));
      presetLabel.setForeground(SwtUtils.parseColor("#C0C0C0"));
      presetLabel.setText("Presets: ");
      ComboBox presetCombo = new ComboBox(presetRow);
      SwtUtils.fillHorizontal(presetCombo);
      SwtUtils.setHeightHint(presetCombo, presetCombo.getPreferredHeight());
      Slider[] bandSliders = new Slider[10];
      Composite grid = new Composite(content, SWT.NONE);
      SwtUtils.setHeightHint(grid, 200);
      // Twelve columns: preamp, meter, then one per band; GridLayout fills row by row, so each of
      // the three rows below must create exactly twelve widgets in this order.
      grid.setLayout(new GridLayout(12, false));
      BandSliderListener bandListener = new BandSliderListener(this, presetCombo, bandSliders);
      PreampSliderListener preampListener = new PreampSliderListener(this);
      this.scaleLabel = new Label(grid, SWT.NONE);
      this.scaleLabel.setAlignment(SWT.RIGHT);
      this.scaleLabel.setForeground(SwtUtils.parseColor("#C0C0C0"));
      this.scaleLabel.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, SWT.NORMAL));
      SwtUtils.fillHorizontal(this.scaleLabel);
      // Empty cell over the meter column.
      new Label(grid, SWT.NONE);

      for(int band = 0; band < 10; ++band) {
         Label readout = new Label(grid, SWT.NONE);
         readout.setAlignment(SWT.RIGHT);
         readout.setForeground(SwtUtils.parseColor("#C0C0C0"));
         readout.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, SWT.NORMAL));
         SwtUtils.fillHorizontal(readout);
         bandReadouts[band] = readout;
      }

      this.preampSlider = new Slider(grid, SWT.VERTICAL);
      this.preampSlider.setInitialValue(this.preampValue);
      this.preampSlider.setScale(RANGE_LABELS, RANGE_LEVELS);
      this.preampSlider.addSliderListener(preampListener);
      SwtUtils.fillVertical(this.preampSlider);
      SwtUtils.setWidthHint(this.preampSlider, this.preampSlider.getPreferredWidth());
      this.meter = new LevelMeterView(grid);
      SwtUtils.fillVertical(this.meter);
      SwtUtils.setWidthHint(this.meter, this.preampSlider.getPreferredWidth());
      // Half the knob height, used for two of the meter's insets; the last inset is half the
      // preamp slider's width.
      int knobCenter = this.preampSlider.getKnobSize().y / 2;
      this.meter.setInsets(knobCenter, 0, knobCenter, this.preampSlider.getPreferredWidth() / 2);

      for(int band = 0; band < 10; ++band) {
         Slider slider = new Slider(grid, SWT.VERTICAL);
         bandSliders[band] = slider;
         slider.setInitialValue(0);
         slider.setScale(band == 0? GAIN_LABELS : BLANK_LABELS, GAIN_LEVELS);
         slider.addSliderListener(bandListener);
         SwtUtils.fillVertical(slider);
         SwtUtils.setWidthHint(slider, slider.getPreferredWidth());
      }

      Label preampLabel = new Label(grid, SWT.NONE);
      preampLabel.setText("Preamp");
      preampLabel.setAlignment(SWT.CENTER);
      preampLabel.setForeground(SwtUtils.parseColor("#C0C0C0"));
      preampLabel.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, SWT.NORMAL));
      SwtUtils.fillHorizontal(preampLabel);
      Label levelLabel = new Label(grid, SWT.NONE);
      levelLabel.setText("Level");
      levelLabel.setAlignment(SWT.LEFT);
      levelLabel.setForeground(SwtUtils.parseColor("#C0C0C0"));
      levelLabel.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, SWT.NORMAL));
      SwtUtils.fillHorizontal(levelLabel);

      for(int band = 0; band < 10; ++band) {
         Label bandLabel = new Label(grid, SWT.NONE);
         bandLabel.setText(BAND_LABELS[band]);
         bandLabel.setAlignment(SWT.RIGHT);
         bandLabel.setForeground(SwtUtils.parseColor("#C0C0C0"));
         bandLabel.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, SWT.NORMAL));
         SwtUtils.fillHorizontal(bandLabel);
      }

      List<String> presetNames = new ArrayList<>();
      presetNames.add("Custom");
      for(String name : EqualizerPresets.getNames()) {
         presetNames.add(name);
      }

      presetCombo.setItemList(presetNames);
      toggle.setState(1, this.enabled);
      toggle.addSelectionHandler(new EqToggleListener(this, toggle));
      presetCombo.addListener(SWT.Selection, new EqPresetListener(this, presetCombo, bandSliders));

      // Puts the stored gains back onto the new sliders before the window opens.
      for(int band = 0; band < 10; ++band) {
         bandSliders[band].setValue(this.bandGains[band], true, false);
      }

      presetCombo.select(this.presetIndex);
      MeterUpdater meterUpdater = new MeterUpdater(this);
      // Runs until dialogShell is disposed, posting a meter refresh about every 33 ms.
      new MeterRedrawThread(this, dialogShell, meterUpdater).start();
      dialogShell.pack();
      SwtUtils.centerOnParent(dialogShell);
      dialogShell.open();
      SwtUtils.runEventLoop(dialogShell);
   }

   /**
    * Stores the slider value and maps it linearly to preampGain: 50 gives 1.0, 90 gives 2.0, 10
    * gives 0.0 and 0 gives -0.25. The native preamp is set only while the equalizer is enabled;
    * otherwise EqToggleListener sends the stored gain on the next enable.
    */
   protected final void setPreamp(int value) {
      this.preampValue = value;
      this.preampGain = 1.0F + ((float)value - 50.0F) / 40.0F;
      if (this.enabled) {
         NativeInterface.dspSetPreamp(this.preampGain < 0.0F? 0.0F : this.preampGain);
      }

   }

   public EqualizerDialog(MainController player) {
      this.player = player;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   /**
    * Stores a band's slider value, converts it to dB and updates that band's readout; the engine's
    * band gain is set only when the player has an engine. Example: 85 gives 2.5 dB, sent as 2.5
    * but shown as "+2dB"; 75 gives -2.5, shown as "-2dB".
    */
   static void applyBandGain(EqualizerDialog dialog, int band, int value) {
      dialog.bandGains[band] = value;
      // slider value to dB
      float gainDb = value / 2.0F - 40.0F;
      if (dialog.player.getTimer() != null) {
         AudioEngine.setBandGain(band, gainDb);
      }
      // The cast truncates toward zero, so 79 (-0.5 dB) and 81 (0.5 dB) both show "0dB", with no
      // sign.
      int roundedDb = (int)gainDb;
      // Requires open() to have filled bandReadouts for this band.
      bandReadouts[band].setText((roundedDb > 0 ? "+" : "") + roundedDb + "dB");
   }

}

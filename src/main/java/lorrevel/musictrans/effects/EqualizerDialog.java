package lorrevel.musictrans.effects;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import lorrevel.core.swt.CustomCanvas;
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

/**
 * Modal ten-band equalizer with a preamp and a live level meter. Band gains and the preset choice
 * persist across openings.
 */
public final class EqualizerDialog {

   private static String[] GAIN_LABELS = new String[]{"-40  ", "-20  ", "0  ", "+10  "};
   private static String[] BLANK_LABELS = new String[]{"      ", "      ", "      ", "      "};
   private static float[] GAIN_LEVELS = new float[]{0.0F, 0.4F, 0.8F, 1.0F};
   private static String[] RANGE_LABELS = new String[]{"MIN", "0", "MAX"};
   private static float[] RANGE_LEVELS = new float[]{0.0F, 0.5F, 1.0F};
   private static String[] BAND_LABELS = new String[]{"30Hz", "62Hz", "125Hz", "250Hz", "500Hz", "1KHz", "2KHz", "4KHz", "8KHz", "15KHz"};
   /**
    * Static, so a second open replaces the readouts for every dialog instance.
    */
   static Label[] bandReadouts = new Label[10];
   boolean enabled = false;
   /**
    * A value of 80 per band is 0 dB, because the gain is value/2 - 40.
    */
   int[] bandGains = new int[]{80, 80, 80, 80, 80, 80, 80, 80, 80, 80};
   int presetIndex = 0;
   MainController player;
   private Label scaleLabel;
   private Slider preampSlider;
   float preampGain = 1.0F;
   private int preampValue = 50;
   LevelMeterView meter;

   public final void open(Shell parent) {
      Shell dialogShell;
      (dialogShell = new Shell(parent, 66800)).setText("Equalizer");
      dialogShell.setLayout(new GridLayout(1, false));
      dialogShell.setBackground(SwtUtils.parseColor("#383838"));
      dialogShell.setBackgroundMode(1);
      Composite content;
      SwtUtils.fillBoth(content = new Composite(dialogShell, 0));
      content.setLayout(new GridLayout(1, false));
      ToggleButton toggle;
      (toggle = new ToggleButton(content, 32)).setImage(ImageAsset.load("onoffbutton"));
      SwtUtils.setSizeHint(toggle, 55, 24);
      toggle.setAlpha(240);
      SwtUtils.setHorizontalAlignment(toggle, 16777216);
      Composite presetRow;
      SwtUtils.fillHorizontal(presetRow = new Composite(content, 0));
      presetRow.setLayout(new GridLayout(2, false));
      Label presetLabel = new Label(presetRow, 0);
      presetLabel.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, 0));
      presetLabel.setForeground(SwtUtils.parseColor("#C0C0C0"));
      presetLabel.setText("Presets: ");
      ComboBox presetCombo;
      SwtUtils.fillHorizontal(presetCombo = new ComboBox(presetRow));
      SwtUtils.setHeightHint(presetCombo, presetCombo.getPreferredHeight());
      Slider[] bandSliders = new Slider[10];
      Composite grid;
      SwtUtils.setHeightHint(grid = new Composite(content, 0), 200);
      // Twelve columns: a preamp column, a meter column, then the ten bands. Every row must add
      // widgets in that order.
      grid.setLayout(new GridLayout(12, false));
      BandSliderListener bandListener = new BandSliderListener(this, presetCombo, bandSliders);
      PreampSliderListener preampListener = new PreampSliderListener(this);
      this.scaleLabel = new Label(grid, 0);
      this.scaleLabel.setAlignment(131072);
      this.scaleLabel.setForeground(SwtUtils.parseColor("#C0C0C0"));
      this.scaleLabel.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, 0));
      SwtUtils.fillHorizontal(this.scaleLabel);
      // Empty cell under the meter column, so the band readouts line up with their sliders.
      new Label(grid, 0);

      Label readout;
      for(int band = 0; band < 10; ++band) {
         (readout = new Label(grid, 0)).setAlignment(131072);
         readout.setForeground(SwtUtils.parseColor("#C0C0C0"));
         readout.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, 0));
         SwtUtils.fillHorizontal(readout);
         bandReadouts[band] = readout;
      }

      this.preampSlider = new Slider(grid, 512);
      this.preampSlider.setInitialValue(this.preampValue);
      this.preampSlider.setScale(RANGE_LABELS, RANGE_LEVELS);
      this.preampSlider.addSliderListener(preampListener);
      SwtUtils.fillVertical(this.preampSlider);
      SwtUtils.setWidthHint(this.preampSlider, this.preampSlider.getPreferredWidth());
      this.meter = new LevelMeterView(grid);
      SwtUtils.fillVertical(this.meter);
      SwtUtils.setWidthHint(this.meter, this.preampSlider.getPreferredWidth());
      int knobCenter = this.preampSlider.getKnobSize().y / 2;
      // Meter insets match half the knob height, so the meter's range lines up with the slider's
      // travel.
      this.meter.setInsets(knobCenter, 0, knobCenter, this.preampSlider.getPreferredWidth() / 2);

      Slider slider;
      for(int band = 0; band < 10; ++band) {
         slider = new Slider(grid, 512);
         bandSliders[band] = slider;
         slider.setInitialValue(0);
         // Only the first band shows the dB scale. The others use blank labels of the same width
         // so the columns stay even.
         slider.setScale(band == 0? GAIN_LABELS : BLANK_LABELS, GAIN_LEVELS);
         slider.addSliderListener(bandListener);
         SwtUtils.fillVertical(slider);
         SwtUtils.setWidthHint(slider, slider.getPreferredWidth());
      }

      Label preampLabel;
      (preampLabel = new Label(grid, 0)).setText("Preamp");
      preampLabel.setAlignment(16777216);
      preampLabel.setForeground(SwtUtils.parseColor("#C0C0C0"));
      preampLabel.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, 0));
      SwtUtils.fillHorizontal(preampLabel);
      Label levelLabel;
      (levelLabel = new Label(grid, 0)).setText("Level");
      levelLabel.setAlignment(16384);
      levelLabel.setForeground(SwtUtils.parseColor("#C0C0C0"));
      levelLabel.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, 0));
      SwtUtils.fillHorizontal(levelLabel);

      for(int band = 0; band < 10; ++band) {
         Label bandLabel;
         (bandLabel = new Label(grid, 0)).setText(BAND_LABELS[band]);
         bandLabel.setAlignment(131072);
         bandLabel.setForeground(SwtUtils.parseColor("#C0C0C0"));
         bandLabel.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, 0));
         SwtUtils.fillHorizontal(bandLabel);
      }

      List<String> presetNames;
      (presetNames = new ArrayList<>()).add("Custom");
      String[] names = EqualizerPresets.getNames();
      int count = names.length;

      for(int index = 0; index < count; ++index) {
         presetNames.add(names[index]);
      }

      presetCombo.setItemList(presetNames);
      boolean enabledNow = this.enabled;
      ((CustomCanvas)toggle).setState(1, enabledNow);
      toggle.addSelectionHandler(new EqToggleListener(this, toggle));
      presetCombo.addListener(13, new EqPresetListener(this, presetCombo, bandSliders));

      for(int band = 0; band < 10; ++band) {
         // Setting the values fires the band listener, which refreshes the readouts and the engine
         // gains.
         bandSliders[band].setValue(this.bandGains[band], true, false);
      }

      presetCombo.select(this.presetIndex);
      MeterUpdater meterUpdater = new MeterUpdater(this);
      MeterRedrawThread redrawThread;
      (redrawThread = new MeterRedrawThread(this, dialogShell, meterUpdater)).start();
      dialogShell.pack();
      SwtUtils.centerOnParent(dialogShell);
      dialogShell.open();
      SwtUtils.runEventLoop(dialogShell);
   }

   protected final void setPreamp(int value) {
      this.preampValue = value;
      // A value of 50 gives unity gain, and each 40 steps change it by 1.0. For example, 90 gives
      // 2.0 and 0 gives -0.25, which is clamped to 0 below.
      this.preampGain = 1.0F + ((float)value - 50.0F) / 40.0F;
      if (this.enabled) {
         // While the EQ is disabled only the value is stored, and the toggle listener applies it
         // on enable.
         NativeInterface.dspSetPreamp(this.preampGain < 0.0F? 0.0F : this.preampGain);
      }

   }

   public EqualizerDialog(MainController player) {
      this.player = player;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   static void applyBandGain(EqualizerDialog dialog, int band, int value) {
      dialog.bandGains[band] = value;
      // slider value to dB
      float gainDb = value / 2.0F - 40.0F;
      AudioEngine engine;
      if ((engine = dialog.player.getTimer()) != null) {
         AudioEngine.setBandGain(band, gainDb);
      }
      // The cast truncates toward zero, so -0.5 dB displays as 0dB. The plus sign is shown only
      // for positive values.
      int roundedDb = (int)gainDb;
      bandReadouts[band].setText((roundedDb > 0 ? "+" : "") + roundedDb + "dB");
   }

}

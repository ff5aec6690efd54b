package lorrevel.musictrans.effects;

import org.eclipse.swt.layout.GridData;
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

/**
 * Modal dialog for voice removal: an on/off toggle, a gain slider and a bandpass filter with
 * presets. Its field values survive between openings of the dialog.
 */
public final class VoiceRemovalDialog {

   private Shell shell;
   MainController player;
   private boolean voiceRemovalOn = false;
   private Label filterLabel;
   private int lowCutValue = 0;
   private int highCutValue = 0;
   int presetIndex = 0;
   Slider lowCutSlider;
   Slider midCutSlider;
   Slider highCutSlider;
   private static final String[] PRESET_LABELS = new String[]{"0%", "25%", "50%", "75%", "100%"};
   private static final float[] PRESET_LEVELS = new float[]{0.0F, 0.25F, 0.5F, 0.75F, 1.0F};
   private static final String[] LOW_CUT_LABELS = new String[]{"10hz", "40hz", "160hz"};
   private static final float[] LOW_CUT_LEVELS = new float[]{0.0F, 0.5F, 1.0F};
   private static final String[] HIGH_CUT_LABELS = new String[]{"2.5khz", "7.2khz", "22khz"};
   private static final float[] HIGH_CUT_LEVELS = new float[]{0.0F, 0.5F, 1.0F};
   static final float[][] PRESET_BANDS = new float[][]{{0.0F, 0.0F}, {0.4F, 0.3F}, {0.5F, 0.2F}};
   private static final String[] MODE_NAMES = new String[]{"Custom", "Full", "Male Voice", "Female Voice"};
   int gain = 100;

   public final void open(Shell parent) {
      // The constructor replaces any earlier shell, so each call to open builds a new window from
      // the saved field values.
      this.shell = new Shell(parent, 67680);
      this.shell.setText("Voice Removal");
      this.shell.setLayout(new GridLayout(1, false));
      this.shell.setBackground(SwtUtils.parseColor("#383838"));
      this.shell.setBackgroundMode(1);
      Composite content;
      SwtUtils.fillBoth(content = new Composite(this.shell, 0));
      SwtUtils.setWidthHint(content, Theme.panelWidth);
      content.setLayout(new GridLayout(1, false));
      ToggleButton toggle;
      (toggle = new ToggleButton(content, 32)).setImage(ImageAsset.load("onoffbutton"));
      SwtUtils.setSizeHint(toggle, 55, 24);
      SwtUtils.setHorizontalAlignment(toggle, 16777216);
      toggle.setAlpha(240);
      this.lowCutSlider = new Slider(content, 256);
      this.lowCutSlider.setMaximum(100);
      SwtUtils.fillHorizontal(this.lowCutSlider);
      this.filterLabel = new Label(content, 0);
      this.filterLabel.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, 0));
      this.filterLabel.setText("Bandpass filter");
      this.filterLabel.setForeground(SwtUtils.parseColor("#C0C0C0"));
      SwtUtils.fillHorizontal(this.filterLabel);
      SwtUtils.setHorizontalAlignment(this.filterLabel, 16777216);
      ((GridData)this.filterLabel.getLayoutData()).verticalIndent = 20;
      Composite separator;
      (separator = new Composite(content, 0)).setLayoutData(new GridData(768));
      ((GridData)separator.getLayoutData()).heightHint = 2;
      separator.setBackground(SwtUtils.parseColor("#808080"));
      Composite body;
      SwtUtils.fillHorizontal(body = new Composite(content, 0));
      body.setLayout(new GridLayout(1, false));
      Composite presetRow;
      (presetRow = new Composite(body, 0)).setLayout(new GridLayout(2, false));
      SwtUtils.fillHorizontal(presetRow);
      Label presetLabel;
      (presetLabel = new Label(presetRow, 0)).setText("Preset:");
      presetLabel.setForeground(SwtUtils.parseColor("#C0C0C0"));
      presetLabel.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, 0));
      ComboBox presetCombo;
      SwtUtils.fillHorizontal(presetCombo = new ComboBox(presetRow));
      Composite sliderRow;
      SwtUtils.fillHorizontal(sliderRow = new Composite(body, 0));
      sliderRow.setLayout(new GridLayout(2, false));
      this.midCutSlider = new Slider(sliderRow, 256);
      SwtUtils.fillHorizontal(this.midCutSlider);
      this.highCutSlider = new Slider(sliderRow, 256);
      SwtUtils.fillHorizontal(this.highCutSlider);
      ComboBox modeCombo = presetCombo;
      VoiceRemovalDialog dialog = this;
      modeCombo.setItems(MODE_NAMES);
      // Choosing a preset moves the mid and high sliders, and those moves reach setHighCut and
      // setLowCut through the slider listener.
      modeCombo.addListener(13, new PresetComboListener(dialog, modeCombo));
      FilterSliderListener sliderListener = new FilterSliderListener(this, presetCombo);
      this.lowCutSlider.addSliderListener(sliderListener);
      this.midCutSlider.addSliderListener(sliderListener);
      this.highCutSlider.addSliderListener(sliderListener);
      // Inverted, so the high-cut slider reads its cut level from the opposite end to the others.
      this.highCutSlider.setInverted(true);
      // The top slider is the gain control with a 0-100% scale, even though its field is named
      // lowCutSlider.
      this.lowCutSlider.setScale(PRESET_LABELS, PRESET_LEVELS);
      this.midCutSlider.setScale(LOW_CUT_LABELS, LOW_CUT_LEVELS);
      this.highCutSlider.setScale(HIGH_CUT_LABELS, HIGH_CUT_LEVELS);
      SwtUtils.setHeightHint(this.lowCutSlider, this.lowCutSlider.getPreferredHeight());
      SwtUtils.setHeightHint(this.midCutSlider, this.midCutSlider.getPreferredHeight());
      SwtUtils.setHeightHint(this.highCutSlider, this.highCutSlider.getPreferredHeight());
      SwtUtils.setHeightHint(presetCombo, presetCombo.getPreferredHeight());
      boolean enabled = this.voiceRemovalOn;
      ((CustomCanvas)toggle).setState(1, enabled);
      toggle.addSelectionHandler(new VoiceToggleListener(this, toggle));
      // Restores the saved state. The mid slider gets highCutValue and the high slider gets
      // lowCutValue, which matches the crossed routing in FilterSliderListener.
      this.lowCutSlider.setValue(this.gain, true, false);
      this.midCutSlider.setValue(this.highCutValue, true, false);
      this.highCutSlider.setValue(this.lowCutValue, true, false);
      // The preset is selected after the slider values are restored, so the combo shows the saved
      // choice.
      presetCombo.select(this.presetIndex);
      this.shell.pack();
      SwtUtils.centerOnParent(this.shell);
      this.shell.open();
      // Blocks here until the shell is disposed.
      SwtUtils.runEventLoop(this.shell);
   }

   protected final void setLowCut(int value) {
      this.lowCutValue = value;
      this.updateFilterLabel();
   }

   protected final void setHighCut(int value) {
      this.highCutValue = value;
      this.updateFilterLabel();
   }

   protected final void setVoiceRemoval(boolean on) {
      this.voiceRemovalOn = on;
      AudioEngine engine;
      // The native enable is sent only while an engine exists, but the flag and the views always
      // update.
      if ((engine = this.player.getTimer()) != null) {
         NativeInterface.dspVoiceRemovalEnable(on? 1 : 0);
      }

      this.player.refreshViews();
   }

   private void updateFilterLabel() {
      AudioEngine engine;
      if ((engine = this.player.getTimer()) != null) {
         // Inverted here: a low-cut value of 0 sets the high cut to 100%, and 30 sets it to 70%.
         engine.setHighCutPercent(100 - this.lowCutValue);
         engine.setLowCutPercent(this.highCutValue);
         int low = (int)engine.getLowFrequency();
         int high = (int)engine.getHighFrequency();
         // Runs before open has created the label, so only the engine is updated in that case.
         if (this.filterLabel != null) {
            String text = "Bandpass Filter: {low} - {high}".replace("{low}", (new StringBuilder()).append(low).toString()).replace("{high}", (new StringBuilder()).append(high).toString());
            this.filterLabel.setText(text);
            // Packing resizes the label so a longer frequency text is not clipped.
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

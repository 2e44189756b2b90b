/*
 * Handles the confirm button of the dialog that names a new preset. A blank or whitespace-only
 * name shows a toast and saves nothing. Otherwise the working preset is appended, the full list is
 * saved as JSON under "equalizerlist", the new preset's position becomes "index", and the
 * controller's selection, list and title move to it.
 */
package cyvirix.neonmusicplayer.equalizer;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import cyvirix.neonplayer.neonmusicplayer.R;

final class SavePresetListener implements DialogInterface.OnClickListener {
   final EditText nameInput;
   final EqualizerPanel panel;

   SavePresetListener(EqualizerPanel panel, EditText nameInput) {
      this.panel = panel;
      this.nameInput = nameInput;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      if(this.nameInput.getText().toString().trim().equals("")) {
         Toast.makeText(this.panel.activity, this.panel.activity.getString(R.string.eq_empty), Toast.LENGTH_SHORT).show();
      } else {
         // The new preset keeps its own copy of the working preset's band levels.
         this.panel.service.equalizerPresets.presets.add(new EqualizerPreset(this.nameInput.getText().toString(), new java.util.ArrayList<Short>(this.panel.currentPreset.bandLevels), this.panel.currentPreset.bassStrength.shortValue(), this.panel.currentPreset.virtualizerStrength.shortValue()));
         String output = com.alibaba.fastjson.JSON.toJSONString(this.panel.service.equalizerPresets.presets);
         // The new preset is last, so with six presets after the add the saved index is 5.
         this.panel.service.prefsEditor.putInt("index", this.panel.service.equalizerPresets.presets.size() - 1);
         this.panel.service.prefsEditor.putString("equalizerlist", output);
         this.panel.service.prefsEditor.commit();
         EqualizerController controller = this.panel.controller;
         // Reads back the index just committed; the default of 1 applies only if it is missing.
         controller.selectedIndex = controller.prefs.getInt("index", 1);
         controller.presetAdapter.notifyDataSetChanged();
         controller.listNameText.setText(controller.service.equalizerPresets.presets.get(controller.selectedIndex).name);
         controller.lastIndex = controller.selectedIndex;
      }

   }
}

/*
 * Shows the name of the preset at the stored index, opens a list of the service's presets when
 * that name is tapped, and opens a naming dialog from the save button. The constructor only finds
 * views and gives the list its layout manager. setUp must follow once the service and panel exist,
 * because the title, the adapter and the listeners all read the service's preset list. Picking a
 * row stores its index through the service's preferences editor, moves the check mark, hides the
 * list and hands the choice to the EqualizerPanel.
 */
package cyvirix.neonmusicplayer.equalizer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonplayer.neonmusicplayer.R;

/**
 * The equalizer screen's preset title panel: the name of the selected preset, the preset list it
 * opens, and the button that saves the current levels as a named preset. setUp wires it once the
 * service is bound.
 */
public final class EqualizerController {
   Activity activity;
   SharedPreferences prefs;
   NeonPlayerService service;
   EqualizerPanel panel;
   TextView listNameText;
   View listPanel;
   RecyclerView presetList;
   PresetAdapter presetAdapter;
   /**
    * Position in the service's preset list of the checked row and the shown name. lastIndex is set
    * to the same value on each pick.
    */
   int selectedIndex;
   int lastIndex;

   public EqualizerController(Activity activity, SharedPreferences prefs) {
      this.activity = activity;
      this.prefs = prefs;
      this.listNameText = activity.findViewById(R.id.equalizer_list_name);
      this.listPanel = activity.findViewById(R.id.equalizer_list_panel);
      this.presetList = activity.findViewById(R.id.equalizer_list_rv);
      this.presetList.setLayoutManager(new LinearLayoutManager(activity));
   }

   void setUp(NeonPlayerService service, EqualizerPanel panel) {
      this.service = service;
      this.panel = panel;
      // "index" selects the preset in the service's list, as in EqualizerPresets.
      this.selectedIndex = this.prefs.getInt("index", 1);
      this.lastIndex = this.selectedIndex;
      // With no stored index, position 1 is shown. An index past the end of the list makes get
      // throw here.
      this.listNameText.setText(service.equalizerPresets.presets.get(this.selectedIndex).name);
      this.presetAdapter = new PresetAdapter();
      // The adapter is set only here, so the list stays empty until setUp. It reads the service's
      // list on every bind, so a notify is enough to show presets added later.
      this.presetList.setAdapter(this.presetAdapter);
      this.listNameText.setOnClickListener(new OpenListListener());
      this.activity.findViewById(R.id.equalizer_save).setOnClickListener(new SaveClickListener());
   }

   final class OpenListListener implements View.OnClickListener {
      @Override
      public final void onClick(View view) {
         EqualizerController.this.listPanel.setVisibility(View.VISIBLE);
      }
   }

   final class SaveClickListener implements View.OnClickListener {
      @Override
      public final void onClick(View view) {
         // Each click makes a new field, so each dialog opens empty. SavePresetListener is handed
         // the field itself, not its text, so it can read what was typed when OK is pressed.
         EditText nameInput = new EditText(EqualizerController.this.activity);
         new AlertDialog.Builder(EqualizerController.this.activity)
               .setTitle(EqualizerController.this.activity.getString(R.string.eq_save))
               .setView(nameInput)
               .setPositiveButton(EqualizerController.this.activity.getString(android.R.string.ok), new SavePresetListener(EqualizerController.this.panel, nameInput))
               .setNegativeButton(EqualizerController.this.activity.getString(R.string.eq_cancel), EqualizerController.this.panel.new EmptyDialogClickListener())
               .show();
      }
   }

   final class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetViewHolder> {

      @Override
      public final PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return new PresetViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
      }

      @Override
      public final void onBindViewHolder(PresetViewHolder holder, int position) {
         holder.nameText.setText(EqualizerController.this.service.equalizerPresets.presets.get(position).name);
         // Only the row at selectedIndex is checked, which makes the list single-choice without
         // any RecyclerView selection state.
         holder.nameText.setChecked(position == EqualizerController.this.selectedIndex);
      }

      @Override
      public final int getItemCount() {
         return EqualizerController.this.service.equalizerPresets.presets.size();
      }

      final class PresetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
         CheckedTextView nameText;

         PresetViewHolder(View v) {
            super(v);
            // The cast holds because the platform's single-choice item layout has a
            // CheckedTextView as its root.
            this.nameText = (CheckedTextView)v;
            v.setOnClickListener(this);
         }

         @Override
         public final void onClick(View view) {
            // The picked preset is stored, shown and applied through the panel; its band levels
            // reach the effect only while the effects switch is on.
            EqualizerController controller = EqualizerController.this;
            controller.selectedIndex = getAdapterPosition();
            controller.lastIndex = controller.selectedIndex;
            controller.service.prefsEditor.putInt("index", controller.selectedIndex);
            // commit writes synchronously, so the new index is stored before the panel reloads
            // below.
            controller.service.prefsEditor.commit();
            controller.listNameText.setText(controller.service.equalizerPresets.presets.get(controller.selectedIndex).name);
            // Rebinds every row, so the old row loses its check and the new one gains it.
            controller.presetAdapter.notifyDataSetChanged();
            controller.listPanel.setVisibility(View.GONE);
            controller.panel.loadSettings();
            // applyBandLevels runs only while "eqoff" is true, which is also its value when it was
            // never stored. After the title switch stores false, a pick still updates the name,
            // the stored index and the panel.
            if (controller.prefs.getBoolean("eqoff", true)) {
               controller.panel.applyBandLevels();
            }
         }
      }
   }
}

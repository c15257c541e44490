// Stand-in for the com.macao.directorypicker library, which no registry serves: a small working
// folder picker. It lists the folders of the current one (external storage when
// ALLOW_READ_EXTERNAL_STORAGE is set, else the app's own files); a tap goes into a folder, ".." goes
// up, and "Choose" returns the current folder, or a new folder of the name given in
// CREATE_NEW_DIRECTORY_WITH_THIS_NAME inside it, under GET_DIRECTORY_FROM_RESULTS.
package com.macao.directorypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

public class directoryPicker extends Activity {
    File current;
    ArrayAdapter<String> folders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = getIntent().getBooleanExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), false)
                ? Environment.getExternalStorageDirectory() : getFilesDir();
        Button choose = new Button(this);
        choose.setText("Choose");
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = getIntent().getStringExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME));
                File chosen = name == null || name.isEmpty() ? current : new File(current, name);
                chosen.mkdirs();
                setResult(RESULT_OK, new Intent().putExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS), chosen.getAbsolutePath()));
                finish();
            }
        });
        folders = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(folders);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = folders.getItem(position);
                current = "..".equals(name) ? current.getParentFile() : new File(current, name);
                showFolders();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(choose);
        layout.addView(list);
        setContentView(layout);
        showFolders();
    }

    void showFolders() {
        setTitle(current.getAbsolutePath());
        folders.clear();
        if (current.getParentFile() != null) {
            folders.add("..");
        }
        String[] names = current.list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (new File(current, name).isDirectory()) {
                    folders.add(name);
                }
            }
        }
    }
}

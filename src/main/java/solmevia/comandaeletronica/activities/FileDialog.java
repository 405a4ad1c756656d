/*
 * Builds its own ListView and refills it through Mostra each time a folder is opened, so moving
 * between folders swaps the adapter instead of opening new screens. The first row of each folder
 * is its parent, which lets the user walk upward. A tap on anything that is not a folder ends the
 * activity with that path.
 */
package solmevia.comandaeletronica.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import solmevia.comandaeletronica.common.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Chooses a file, starting at the folder "START_PATH": folders open, and a file returns its path
 * as the extra "RESULT_PATH".
 */
public class FileDialog extends BaseActivity {
    private ListView lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lista = new ListView(this);
        setContentView(lista);
        Mostra(new File(getIntent().getStringExtra("START_PATH")));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = (File) parent.getItemAtPosition(position);
                if (f.isDirectory())
                    Mostra(f);
                else {
                    setResult(RESULT_OK, new Intent().putExtra("RESULT_PATH", f.getPath()));
                    finish();
                }
            }
        });
    }

    private void Mostra(File pasta) {
        setTitle(pasta.getPath());
        File[] arquivos = pasta.listFiles();
        // listFiles returns null when the folder cannot be listed; an empty list is used then, so
        // only the parent row shows.
        ArrayList<File> itens = new ArrayList<>(arquivos == null ? new ArrayList<File>() : Arrays.asList(arquivos));
        // A root folder has no parent, so it gets no upward row.
        if (pasta.getParentFile() != null)
            itens.add(0, pasta.getParentFile());
        // Each row shows the File's toString, which is its path.
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, itens));
    }
}

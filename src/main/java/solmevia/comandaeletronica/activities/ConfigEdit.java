/*
 * Loads a Config, fills the four fields from it, and on Salvar writes the edited values back with
 * Config.Grava and returns RESULT_OK, which Inicializacao takes as the signal to try the start
 * again.
 */
package solmevia.comandaeletronica.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.common.BaseActivity;
import solmevia.comandaeletronica.common.Config;
import solmevia.comandaeletronica.common.Global;

/**
 * Edits the device settings: the database's JDBC URL, user and password, and the tablet's id.
 */
public class ConfigEdit extends BaseActivity {
    private EditText txtUrl, txtUsuario, txtSenha, txtIdPDA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configedit);
        final Config config = new Config(this);
        txtUrl = (EditText) findViewById(R.id.txtUrl);
        txtUsuario = (EditText) findViewById(R.id.txtUsuario);
        txtSenha = (EditText) findViewById(R.id.txtSenha);
        txtIdPDA = (EditText) findViewById(R.id.txtIdPDA);
        txtUrl.setText(config.Url);
        txtUsuario.setText(config.Usuario);
        txtSenha.setText(config.Senha);
        // An IdPDA of 0 or less shows as an empty field instead of "0".
        txtIdPDA.setText(config.IdPDA > 0 ? String.valueOf(config.IdPDA) : "");
        findViewById(R.id.btnSalvar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                config.Url = txtUrl.getText().toString().trim();
                config.Usuario = txtUsuario.getText().toString().trim();
                // The password is not trimmed, unlike the URL and the user, so leading or trailing
                // spaces in it are kept.
                config.Senha = txtSenha.getText().toString();
                // The id text goes through Global.getInt before it is stored in the config.
                config.IdPDA = Global.getInt(txtIdPDA.getText().toString());
                config.Grava();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}

package solmevia.comandaeletronica.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device settings: how to reach the database, which tablet (PDA) this is, and the ambiente
 * marked on it. Kept in the app's shared preferences.
 */
public class Config {
    public String Url;
    public String Usuario;
    public String Senha;
    public int IdPDA;
    public int IdAmbienteMarcado;
    public String DescrAmbienteMarcado;
    private final SharedPreferences preferencias;

    public Config(Context context) {
        preferencias = context.getSharedPreferences("ComandaEletronica", Context.MODE_PRIVATE);
        Url = preferencias.getString("Url", "");
        Usuario = preferencias.getString("Usuario", "");
        Senha = preferencias.getString("Senha", "");
        IdPDA = preferencias.getInt("IdPDA", 0);
        IdAmbienteMarcado = preferencias.getInt("IdAmbienteMarcado", -1);
        DescrAmbienteMarcado = preferencias.getString("DescrAmbienteMarcado", "");
    }

    public void Grava() {
        preferencias.edit()
                .putString("Url", Url)
                .putString("Usuario", Usuario)
                .putString("Senha", Senha)
                .putInt("IdPDA", IdPDA)
                .putInt("IdAmbienteMarcado", IdAmbienteMarcado)
                .putString("DescrAmbienteMarcado", DescrAmbienteMarcado)
                .commit();
    }
}
